/*
 * Launches the game in the headless MicroEmulator host and drives its canvas with simulated key
 * presses. launch waits until a new MyMIDlet instance exists, and mainMenu also waits for the
 * start screen and presses past it. press, go and assertPagingStops then call keyPressed directly
 * and check the canvas state. waitFor is the shared poll for anything that happens on the game's
 * own schedule.
 */
package garvotia;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts garvotia.MyMIDlet in MicroEmulator's headless host, the way the phone starts it, and
 * presses keys on its canvas with the codes GameCanvas defines.
 */
class Phone {
    /**
     * The negative codes are the values GameCanvas treats as arrows, fire and soft keys. The digit
     * and star codes come from Canvas.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7, KEY_1 = Canvas.KEY_NUM1, KEY_3 = Canvas.KEY_NUM3,
            KEY_7 = Canvas.KEY_NUM7, KEY_9 = Canvas.KEY_NUM9, STAR = Canvas.KEY_STAR;

    /** A new MIDlet in a new host; its canvas is returned while the logo shows. */
    static GameCanvas launch(String... deviceOptions) throws InterruptedException {
        // Kept so that a MIDlet left over from an earlier test is not mistaken for the new one.
        final MyMIDlet previous = MyMIDlet.instance;
        List<String> args = new ArrayList<String>(Arrays.asList(deviceOptions));
        // With the system class loader the host loads the same MyMIDlet class the test sees, so
        // its static instance is visible here.
        args.addAll(Arrays.asList("--appclassloader", "system", "garvotia.MyMIDlet"));
        Headless.main(args.toArray(new String[0]));
        // The MIDlet may not be constructed yet when Headless.main returns, so this polls for the
        // new instance.
        waitFor(() -> MyMIDlet.instance != null && MyMIDlet.instance != previous);
        return MyMIDlet.instance.board;
    }

    /** Launches, waits for the start screen and presses fire there. */
    static GameCanvas mainMenu(String... deviceOptions) throws InterruptedException {
        GameCanvas board = launch(deviceOptions);
        // The logo shows first, so a key pressed before the start screen would be lost.
        waitFor(() -> board.state == board.stateStart);
        press(board, FIRE);
        return board;
    }

    static void press(GameCanvas board, int... codes) {
        for (int code : codes) {
            // keyPressed runs on the test thread, not through the host's event queue, so go can
            // check the state as soon as press returns. No keyReleased is sent.
            board.keyPressed(code);
        }
    }

    /** Presses the keys, then asserts the screen they lead to. */
    static void go(GameCanvas board, int state, int... codes) {
        press(board, codes);
        assertEquals(state, board.state);
    }

    /** Left on the first page stays there; right, once more than there are pages, ends on the last. */
    static void assertPagingStops(GameCanvas board, IntSupplier page, int pageCount) {
        press(board, LEFT);
        assertEquals(0, page.getAsInt());
        // This makes pageCount + 1 presses, one more than page 0 needs to reach the last page.
        // With 3 pages, 4 presses must still end on page 2.
        for (int i = 0; i <= pageCount; i++) {
            press(board, RIGHT);
        }
        assertEquals(pageCount - 1, page.getAsInt());
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for up to 10 s. It throws AssertionError, so JUnit reports a timeout
        // as a test failure.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
