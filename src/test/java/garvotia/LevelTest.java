/*
 * Drives level choice and play through key presses on a real canvas in the headless host. It also
 * loads every level file directly to check its layouts. firstLevel is the shared entry point:
 * other test classes use it to reach play on the first level of the first category. A few tests
 * set GameCanvas fields or call its methods directly, so they depend on how those members work
 * inside the canvas.
 */
package garvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LevelTest {

    /**
     * FIRE three times from the main menu goes to level select, then level confirm, then play, as
     * the asserts in trialLevelChooseOffersThreeLevels show. Device options pass straight to the
     * host.
     */
    static GameCanvas firstLevel(String... deviceOptions) throws InterruptedException {
        GameCanvas board = Phone.mainMenu(deviceOptions);
        Phone.go(board, board.statePlaying, Phone.FIRE, Phone.FIRE, Phone.FIRE);
        return board;
    }

    @Test
    public void trialCategorySelectStopsAtTheFirstAndRightSoftGoesBack() throws Exception {
        GameCanvas board = Phone.mainMenu();
        Phone.go(board, board.stateLevelSelect, Phone.FIRE);
        Phone.press(board, Phone.DOWN, Phone.DOWN);
        // In trial mode DOWN on the category list never leaves the first entry.
        assertEquals(0, board.levelSelectIndex);
        Phone.go(board, board.stateMainMenu, Phone.SOFT_RIGHT);
    }

    @Test
    public void trialLevelChooseOffersThreeLevels() throws Exception {
        GameCanvas board = Phone.mainMenu();
        Phone.go(board, board.stateLevelConfirm, Phone.FIRE, Phone.FIRE);
        // The first file holds 20 layouts, but trial mode offers only 3. Four RIGHTs therefore
        // stop at index 2, and three LEFTs stop at 0.
        assertEquals(20, board.levelLayouts.size());
        assertEquals(3, board.levelCount);
        Phone.press(board, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals(2, board.levelIndex);
        Phone.press(board, Phone.LEFT, Phone.LEFT, Phone.LEFT);
        assertEquals(0, board.levelIndex);
        Phone.go(board, board.stateLevelSelect, Phone.SOFT_RIGHT);
        // FIRE confirms the category, RIGHT moves to the second level and FIRE starts it, so the
        // level with index 1 is named "2".
        Phone.go(board, board.statePlaying, Phone.FIRE, Phone.RIGHT, Phone.FIRE);
        assertEquals("2", board.levelName);
    }

    @Test
    public void everyLevelFileHoldsItsLayoutsInsideTheBoard() throws Exception {
        GameCanvas board = Phone.mainMenu();
        // The expected layout count of each of the five category files, in levelCodes order.
        int[] counts = { 20, 25, 30, 25, 8 };
        for (int c = 0; c < 5; c++) {
            board.loadLevels(board.levelCodes[c]);
            assertEquals(counts[c], board.levelLayouts.size());
            assertEquals(counts[c], board.levelNames.size());
            Set<String> shapes = new HashSet<String>();
            for (int i = 0; i < counts[c]; i++) {
                board.levelIndex = i;
                board.resetLevel();
                // A 20-character code of the board, row by row: '.' for empty, 'B' for piece 0,
                // 'S' for ids above 5, and otherwise the orientation character of pieces 1 to 5.
                String shape = "";
                int filled = 0;
                for (int row = 0; row < 5; row++) {
                    for (int col = 0; col < 4; col++) {
                        int id = board.grid[row][col];
                        filled += id == -1 ? 0 : 1;
                        shape += id == -1 ? '.' : id == 0 ? 'B' : id > 5 ? 'S' : board.pieces[id].orientation;
                    }
                }
                String where = board.levelCodes[c] + " [" + board.levelName + "]";
                // 18 of the 20 cells are filled, so every layout leaves exactly two cells empty.
                assertEquals(where, 18, filled);
                // Halving the count of 'H' cells must give the category number. For example, the
                // third file (c = 2) must show 6 'H' cells.
                assertEquals(where, c + 1, shape.replaceAll("[^H]", "").length() / 2);
                // Piece 0 at column 1, row 3 is the spot that wins in
                // bigPieceAtTheExitWinsAfterTwoSeconds, so no layout may start already solved.
                assertFalse(where, board.pieces[0].col == 1 && board.pieces[0].row == 3);
                // Set.add returns false on a repeat, so two layouts in one file with the same code
                // fail here. Pieces of the same orientation count as alike.
                assertTrue(where, shapes.add(shape));
            }
        }
    }

    @Test
    public void focusMovesWhileBlueAndFireMovesThePieceWithUndo() throws Exception {
        GameCanvas board = firstLevel();
        Piece big = board.pieces[0];
        assertEquals(0, big.col);
        assertEquals(2, big.row);
        assertFalse(board.continuousMove);
        // While continuousMove is off, directions only move the focus, from the big piece to piece
        // 9 at (2,3). Nothing moves, so nothing is recorded.
        Phone.press(board, Phone.RIGHT, Phone.DOWN);
        Piece single = board.pieces[9];
        assertSame(single, board.selectedPiece);
        assertEquals(2, single.col);
        assertEquals(3, single.row);
        assertEquals(0, board.pieceStateHistory.size());

        // FIRE switches to moving mode, in which directions move the focused piece.
        Phone.press(board, Phone.FIRE);
        assertTrue(board.continuousMove);
        Phone.press(board, Phone.LEFT); // the 2x2 piece blocks
        assertEquals(2, single.col);
        // A move that is blocked records no history entry.
        assertEquals(0, board.pieceStateHistory.size());
        Phone.press(board, Phone.DOWN);
        assertEquals(4, single.row);
        // The grid holds the id of the piece in each cell and -1 for an empty cell. A move updates
        // both cells.
        assertEquals(9, board.grid[4][2]);
        assertEquals(-1, board.grid[3][2]);
        // STAR undoes the UP just made, leaving only the earlier DOWN in the history.
        Phone.press(board, Phone.UP, Phone.STAR);
        assertEquals(4, single.row);
        assertEquals(1, board.pieceStateHistory.size());
        // From here, 20 UP/DOWN pairs would add 40 entries to the 1 already there, 41 in all. The
        // size of 30 shows the history is capped at 30.
        for (int i = 0; i < 20; i++) {
            Phone.press(board, Phone.UP, Phone.DOWN);
        }
        assertEquals(30, board.pieceStateHistory.size());

        // KEY_1 on the first level stays there. KEY_3 goes forward one level per press but stops
        // at trial index 2, and changing level empties the history.
        Phone.press(board, Phone.KEY_1);
        assertEquals(0, board.levelIndex);
        Phone.press(board, Phone.KEY_3, Phone.KEY_3, Phone.KEY_3);
        assertEquals(2, board.levelIndex);
        assertEquals(0, board.pieceStateHistory.size());
        Phone.press(board, Phone.KEY_1);
        assertEquals(1, board.levelIndex);
    }

    @Test
    public void bigPieceAtTheExitWinsAfterTwoSeconds() throws Exception {
        GameCanvas board = firstLevel();
        Piece big = board.pieces[0];
        big.vacate();
        // Timed before place, so the 2000 ms check measures from the moment the piece reaches the
        // exit.
        long placed = System.currentTimeMillis();
        big.place((byte) 1, (byte) 3, '*');
        Phone.waitFor(() -> board.state == board.stateWin);
        assertTrue(System.currentTimeMillis() - placed >= 2000);
        // After the win the big piece is back at its starting cell, (0,2).
        assertEquals(0, big.col);
        assertEquals(2, big.row);

        // The win label is row 3 of the menu image, the one row that no menu list uses.
        Image rows = Image.createImage(48, 96);
        Graphics g = rows.getGraphics();
        for (int row = 0; row < 8; row++) {
            g.setColor(row * 0x20);
            g.fillRect(0, row * 12, 48, 12);
        }
        board.menuImage = rows;
        Image screen = Image.createImage(board.screenWidth, board.screenHeight);
        board.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, board.contentWidth / 2, board.topMargin + board.contentHeight / 2 + 6, 1, 1);
        // The alpha byte is masked off, leaving only the colour for comparison with band 3.
        assertEquals(3 * 0x20, pixel[0] & 0xffffff);
        // FIRE on the win screen returns to the main menu.
        Phone.go(board, board.stateMainMenu, Phone.FIRE);
    }
}
