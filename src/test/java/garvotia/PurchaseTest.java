/*
 * Checks a failed trial purchase and the effect of a saved purchase. Record 1 of the canvas's
 * record store holds the purchase flag, which a second canvas built on the same MIDlet reads back
 * when it starts.
 */
package garvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PurchaseTest {

    @Test
    public void purchaseWithoutSmsServiceFailsAndStaysTrial() throws Exception {
        GameCanvas board = Phone.mainMenu();
        // Four DOWNs select item 4, the purchase item.
        Phone.go(board, board.statePurchaseHelp, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertTrue(((String) board.purchaseLines.elementAt(0)).contains("资费4元"));
        Phone.assertPagingStops(board, () -> board.purchasePage, board.purchaseHelpPageCount);
        // SOFT_LEFT starts the purchase. Its result arrives later, so the test polls for the
        // result screen.
        Phone.press(board, Phone.SOFT_LEFT);
        Phone.waitFor(() -> board.state == board.statePurchaseResult);
        assertFalse(board.purchaseSucceeded);
        assertFalse(board.purchased);
        // The first byte of record 1 stays 0 when the purchase fails.
        assertEquals(0, board.recordStore.getRecord(1)[0]);
        Phone.go(board, board.stateMainMenu, Phone.FIRE);
        // Back on the main menu, the purchase item is still selected.
        assertEquals(4, board.mainMenuIndex);
    }

    @Test
    public void savedPurchaseUnlocksEveryCategoryAndLevel() throws Exception {
        GameCanvas board = Phone.mainMenu();
        board.showPurchaseResult(true);
        assertEquals(1, board.recordStore.getRecord(1)[0]);

        // A new canvas on the same MIDlet reads the saved flag while it is being built, so it is
        // purchased before any key is pressed.
        GameCanvas later = new GameCanvas(MyMIDlet.instance);
        assertTrue(later.purchased);
        Phone.waitFor(() -> later.state == later.stateStart);
        Phone.go(later, later.stateMainMenu, Phone.FIRE);
        Phone.press(later, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        // Once purchased, four DOWNs stop at index 3, so the main menu has four items.
        assertEquals(3, later.mainMenuIndex);
        Phone.go(later, later.stateLevelSelect, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        Phone.press(later, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        // All five categories are open, and the last offers all 8 of its layouts.
        assertEquals(4, later.levelSelectIndex);
        Phone.go(later, later.stateLevelConfirm, Phone.FIRE);
        assertEquals(8, later.levelCount);
        // Clearing running stops this second canvas's loop after the test.
        later.running = false;
    }
}
