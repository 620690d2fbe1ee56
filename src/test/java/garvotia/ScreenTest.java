/*
 * Runs the game on unusual screen sizes through the host's resizable-device options. It checks
 * board scrolling while 7 or 9 is held, the key codes used for one screen size, and that a hidden
 * canvas stops updating.
 */
package garvotia;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class ScreenTest {

    static GameCanvas playOnSmallScreen() throws InterruptedException {
        // A 128 by 128 device, with the game started on the first level.
        return LevelTest.firstLevel("--resizableDevice", "128", "128");
    }

    @Test
    public void smallScreenScrollsWhileSevenOrNineIsHeld() throws Exception {
        GameCanvas board = playOnSmallScreen();
        assertEquals(128, board.screenHeight);
        assertEquals(144, board.chessImage.getWidth()); // chess_128.png
        // The board can scroll 6 rows on this screen. Holding 9 scrolls until row 6 and then stays
        // there for 200 ms.
        assertEquals(6, board.maxScrollRow);
        Phone.press(board, Phone.KEY_9);
        Phone.waitFor(() -> board.scrollRow == 6);
        Thread.sleep(200);
        assertEquals(6, board.scrollRow);
        // Releasing the key stops scrolling: the row is unchanged 200 ms after KEY_7 is released.
        board.keyReleased(Phone.KEY_9);
        Phone.press(board, Phone.KEY_7);
        Phone.waitFor(() -> board.scrollRow < 6);
        board.keyReleased(Phone.KEY_7);
        int row = board.scrollRow;
        Thread.sleep(200);
        assertEquals(row, board.scrollRow);
        Phone.press(board, Phone.KEY_7);
        Phone.waitFor(() -> board.scrollRow == 0);
    }

    @Test
    public void screenOf182TakesThatPhonesKeyCodes() throws Exception {
        GameCanvas board = Phone.launch("--resizableDevice", "176", "182");
        // On a 176 by 182 device the canvas expects a screen height of 204 and a board offset of
        // -5.
        assertEquals(204, board.screenHeight);
        assertEquals(-5, board.boardY);
        Phone.waitFor(() -> board.state == board.stateStart);
        // On this screen -20 acts as fire and -6 as down, although elsewhere -6 is SOFT_LEFT.
        Phone.go(board, board.stateMainMenu, -20);
        Phone.press(board, -6);
        assertEquals(1, board.mainMenuIndex);
    }

    @Test
    public void hiddenCanvasStopsPaintingUntilShown() throws Exception {
        GameCanvas board = playOnSmallScreen();
        Display display = Display.getDisplay(MyMIDlet.instance);
        // Showing a Form hides the canvas, which clears shown.
        display.setCurrent(new Form("garvotia"));
        Phone.waitFor(() -> !board.shown);
        Phone.press(board, Phone.KEY_9);
        Thread.sleep(300);
        // KEY_9 pressed while hidden does not scroll. No release is sent, so the scroll starts
        // once the canvas is current again.
        assertEquals(0, board.scrollRow);
        display.setCurrent(board);
        Phone.waitFor(() -> board.scrollRow > 0);
    }
}
