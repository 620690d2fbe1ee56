/*
 * Checks that every entry of the in-game options menu returns to the options and that resuming
 * keeps the game where it was. Before opening the menu, one move is made on the first level.
 */
package garvotia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void everyOptionOpensAndComesBackToTheOptions() throws Exception {
        GameCanvas board = LevelTest.firstLevel();
        // Focus moves to piece 9, FIRE picks it, and DOWN moves it to row 4, which records one
        // history entry.
        Phone.press(board, Phone.RIGHT, Phone.DOWN, Phone.FIRE, Phone.DOWN);
        assertEquals(1, board.pieceStateHistory.size());
        Phone.go(board, board.stateOptions, Phone.SOFT_RIGHT);
        // Seven DOWNs stop at index 5, so the menu has six entries and does not wrap. The steps
        // below visit 5, 3, 2, 1 and then 0.
        for (int i = 0; i < 7; i++) {
            Phone.press(board, Phone.DOWN);
        }
        assertEquals(5, board.optionsMenuIndex);
        Phone.go(board, board.statePurchaseHelp, Phone.FIRE);
        Phone.go(board, board.stateOptions, Phone.SOFT_RIGHT);
        Phone.go(board, board.stateCredits, Phone.UP, Phone.UP, Phone.FIRE);
        Phone.go(board, board.stateOptions, Phone.FIRE);
        Phone.go(board, board.stateLevelSelect, Phone.UP, Phone.FIRE);
        Phone.go(board, board.stateOptions, Phone.SOFT_RIGHT);
        Phone.go(board, board.stateHelp, Phone.UP, Phone.FIRE);
        Phone.go(board, board.stateOptions, Phone.SOFT_LEFT);
        Phone.go(board, board.statePlaying, Phone.UP, Phone.FIRE);
        // Resuming keeps both the undo history and the moved piece.
        assertEquals(1, board.pieceStateHistory.size());
        assertEquals(4, board.pieces[9].row);
    }
}
