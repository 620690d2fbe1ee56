/*
 * Walks the trial main menu, the help pages and the credits by pressing keys and asserting the
 * state each one leads to.
 */
package garvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

    @Test
    public void trialMainMenuHasFiveItemsAndFireOpensTheSelected() throws Exception {
        GameCanvas board = Phone.mainMenu();
        assertFalse(board.purchased);
        // The menu does not wrap: UP on the first item stays at 0, and six DOWNs stop at index 4.
        Phone.press(board, Phone.UP);
        assertEquals(0, board.mainMenuIndex);
        Phone.press(board, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(4, board.mainMenuIndex);
        // In trial mode item 4 opens the purchase help, and three UPs from there reach item 1,
        // which opens help.
        Phone.go(board, board.statePurchaseHelp, Phone.FIRE);
        Phone.go(board, board.stateMainMenu, Phone.SOFT_RIGHT);
        Phone.go(board, board.stateHelp, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
    }

    @Test
    public void helpPagesStopAtBothEndsAndFireGoesBack() throws Exception {
        GameCanvas board = Phone.mainMenu();
        Phone.go(board, board.stateHelp, Phone.DOWN, Phone.FIRE);
        assertTrue(board.helpPageCount > 1);
        Phone.assertPagingStops(board, () -> board.helpPage, board.helpPageCount);
        Phone.press(board, Phone.LEFT);
        // From the last page LEFT goes back exactly one page.
        assertEquals(board.helpPageCount - 2, board.helpPage);
        Phone.go(board, board.stateMainMenu, Phone.FIRE);
    }

    @Test
    public void creditsShowTheSponsorFromGameInfo() throws Exception {
        GameCanvas board = Phone.mainMenu();
        Phone.go(board, board.stateCredits, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        // The sponsor name and web address are read from the game info, not typed into the canvas.
        assertEquals("示例运营商", board.sponsorName);
        assertEquals("www.example.com", board.sponsorWeb);
        Phone.go(board, board.stateMainMenu, Phone.SOFT_RIGHT);
    }
}
