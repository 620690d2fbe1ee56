/*
 * Checks the launch sequence: logo, then start screen, then main menu, with the images each screen
 * loads or releases and the kinds of the ten pieces.
 */
package garvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void logoThenStartScreenThenMainMenu() throws Exception {
        long launched = System.currentTimeMillis();
        GameCanvas board = Phone.launch();
        assertEquals(board.stateLogo, board.state);
        assertEquals("logo", board.logoFile);
        assertNotNull(board.logoImage);
        // isShown is polled because the host shows the canvas after launch returns.
        Phone.waitFor(board::isShown);

        Phone.waitFor(() -> board.state != board.stateLogo);
        // The logo stays for at least 2000 ms from launch.
        assertTrue(System.currentTimeMillis() - launched >= 2000);
        assertEquals(board.stateStart, board.state);

        // The start screen ignores keys it does not list, and 48, the '0' key, opens the menu.
        Phone.go(board, board.stateStart, Phone.UP); // not a listed key
        Phone.go(board, board.stateMainMenu, 48); // 0
        // The start image is released after leaving the start screen, while the menu and board
        // images are loaded.
        assertNull(board.startImage);
        assertNotNull(board.menuImage);
        assertNotNull(board.chessImage);
        for (int i = 0; i < 10; i++) {
            // Each piece's kind equals its index in pieces.
            assertEquals(i, board.pieces[i].kind);
        }
    }
}
