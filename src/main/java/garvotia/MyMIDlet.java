/*
 * Hosts the game canvas: the constructor records the instance that the static quit uses, startApp
 * shows the board, and destroyApp stops the board loop and closes its record store.
 */
package garvotia;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MyMIDlet extends MIDlet {

    static MyMIDlet instance;

    GameCanvas board = new GameCanvas(this);

    public MyMIDlet() {
        instance = this;
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(board);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        board.running = false;
        try {
            board.recordStore.closeRecordStore();
        } catch (Exception e) {
            // the exit keys close the store before they call destroyApp
        }
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
