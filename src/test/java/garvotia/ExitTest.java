/*
 * Checks the three ways the game stops: the main-menu exit item, the exit item in the in-game
 * options, and MyMIDlet.quit(). Each must clear the canvas's running flag, close its record store
 * and leave the host with another current MIDlet.
 */
package garvotia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    /**
     * getNumRecords serves only as a probe: a closed store throws RecordStoreNotOpenException, so
     * reaching fail means the store stayed open.
     */
    static void assertStopped(GameCanvas board, MyMIDlet midlet) throws Exception {
        assertFalse(board.running);
        try {
            board.recordStore.getNumRecords();
            fail("the store is still open");
        } catch (RecordStoreNotOpenException e) {
        }
        // The host need not have switched MIDlets when the checks above pass, so this polls for up
        // to ten seconds.
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void exitFromTheMainMenu() throws Exception {
        GameCanvas board = Phone.mainMenu();
        Phone.press(board, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertStopped(board, MyMIDlet.instance);
    }

    @Test
    public void exitFromTheOptions() throws Exception {
        GameCanvas board = LevelTest.firstLevel();
        Phone.press(board, Phone.SOFT_RIGHT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertStopped(board, MyMIDlet.instance);
    }

    @Test
    public void quitFromCode() throws Exception {
        GameCanvas board = Phone.mainMenu();
        // Kept before quit, because quit clears MyMIDlet.instance, as the next assert shows.
        MyMIDlet midlet = MyMIDlet.instance;
        MyMIDlet.quit();
        assertNull(MyMIDlet.instance);
        assertStopped(board, midlet);
    }
}
