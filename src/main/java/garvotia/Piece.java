/*
 * Models one sliding-block piece on the shared board.grid of row-by-column cells, where -1 marks
 * an empty cell and any other value is the kind of the piece covering it. A piece spans 2×2 cells
 * (kind 0), 2×1 or 1×2 cells (kinds 1–5, by orientation) or 1 cell (other kinds) on a board of
 * four columns and five rows. A move goes canMove, then move, which vacates the old cells and
 * occupies the new ones. Painting only reads col and row and draws from images held by the board.
 */
package garvotia;

import javax.microedition.lcdui.Graphics;

/**
 * 华容道棋子类
 */
public class Piece {

    /**
     * Kind codes are also the values written into board.grid, so each kind identifies one piece on
     * the board; 0 is the 2×2 piece, 1–5 the two-cell pieces and 6–9 the single cells.
     */
    public static final byte BIG_SQUARE = 0;
    public static final byte DOMINO_1 = 1;
    public static final byte DOMINO_2 = 2;
    public static final byte DOMINO_3 = 3;
    public static final byte DOMINO_4 = 4;
    public static final byte DOMINO_5 = 5;
    public static final byte SINGLE_1 = 6;
    public static final byte SINGLE_2 = 7;
    public static final byte SINGLE_3 = 8;
    public static final byte SINGLE_4 = 9;
    /**
     * Shared board whose grid this piece writes and whose images, offsets and scroll it paints
     * with.
     */
    GameCanvas board;
    byte kind;
    /**
     * Top-left cell of the piece: col runs 0–3 and row 0–4, as bounded in canMove.
     */
    byte col;
    byte row;
    /**
     * 'H' or 'V' for kinds 1–5; any other value makes those kinds occupy, check and paint nothing.
     */
    char orientation;
    /**
     * Region of board.chessImage holding the figure drawn for the 2×2 piece, the single cells and
     * a horizontal two-cell piece.
     */
    int srcX;
    int srcY;
    int srcWidth;
    int srcHeight;
    /**
     * Region used instead of src* for the figure of a vertical two-cell piece; other kinds ignore
     * it.
     */
    int altSrcX;
    int altSrcY;
    int altSrcWidth;
    int altSrcHeight;

    /**
     * Stores the image regions and marks grid cells at the default position: col and row start at
     * 0 and orientation at the char zero, so a two-cell piece writes nothing here, while the other
     * kinds mark cells from the top-left corner until place is called.
     */
    public Piece(GameCanvas board, byte kind,
            int srcX, int srcY, int srcWidth, int srcHeight,
            int altSrcX, int altSrcY, int altSrcWidth, int altSrcHeight) {
        this.board = board;
        this.kind = kind;
        this.srcX = srcX;
        this.srcY = srcY;
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        this.altSrcX = altSrcX;
        this.altSrcY = altSrcY;
        this.altSrcWidth = altSrcWidth;
        this.altSrcHeight = altSrcHeight;
        occupy();
    }

    /**
     * Sets the position and writes the new cells without clearing the cells of any earlier
     * position, so a piece already on the grid needs vacate before it is placed again.
     */
    public void place(byte col, byte row, char orientation) {
        this.col = col;
        this.row = row;
        this.orientation = orientation; // 只对长条形有效
        occupy();
    }

    /**
     * Writes -1 into exactly the cells occupy would mark for the current col, row and orientation;
     * it must run before col or row change, or the old cells stay marked.
     */
    public void vacate() { // 从模型移除，将占用的格子还原成空位
        if (kind == BIG_SQUARE) {
            board.grid[row][col] = -1;
            board.grid[row][col + 1] = -1;
            board.grid[row + 1][col] = -1;
            board.grid[row + 1][col + 1] = -1;
        } else if (kind >= DOMINO_1 && kind <= DOMINO_5) {
            if (orientation == 'H') {
                board.grid[row][col] = -1;
                board.grid[row][col + 1] = -1;
            } else if (orientation == 'V') {
                board.grid[row][col] = -1;
                board.grid[row + 1][col] = -1;
            }
        } else {
            board.grid[row][col] = -1;
        }
    }

    /**
     * Writes kind into every cell covered at the current position, overwriting whatever was there,
     * including another piece's value.
     */
    public void occupy() { // 从新加入模型，占用所有格子
        if (kind == BIG_SQUARE) {
            board.grid[row][col] = kind;
            board.grid[row][col + 1] = kind;
            board.grid[row + 1][col] = kind;
            board.grid[row + 1][col + 1] = kind;
        } else if (kind >= DOMINO_1 && kind <= DOMINO_5) {
            if (orientation == 'H') {
                board.grid[row][col] = kind;
                board.grid[row][col + 1] = kind;
            } else if (orientation == 'V') {
                board.grid[row][col] = kind;
                board.grid[row + 1][col] = kind;
            }
        } else {
            board.grid[row][col] = kind;
        }
    }

    /**
     * Returns true only when the piece stays on the board and every cell it would newly enter is
     * -1; cells it already covers are not checked. Direction is 'L', 'R', 'U' or 'D'; any other
     * char returns false.
     */
    public boolean canMove(char direction) {
        if (kind == BIG_SQUARE) {
            if (direction == 'L') { // 左
                if (col > 0 && board.grid[row][col - 1] == -1 && board.grid[row + 1][col - 1] == -1) {
                    return true;
                }
            } else if (direction == 'R') { // 右
                // col < 2 keeps col + 2 inside the four columns: a 2×2 piece at col 1 checks
                // column 3 on both of its rows.
                if (col < 2 && board.grid[row][col + 2] == -1 && board.grid[row + 1][col + 2] == -1) {
                    return true;
                }
            } else if (direction == 'U') { // 上
                if (row > 0 && board.grid[row - 1][col] == -1 && board.grid[row - 1][col + 1] == -1) {
                    return true;
                }
            } else if (direction == 'D') { // 下
                // row < 3 keeps row + 2 within rows 0–4.
                if (row < 3 && board.grid[row + 2][col] == -1 && board.grid[row + 2][col + 1] == -1) {
                    return true;
                }
            }
        } else if (kind >= DOMINO_1 && kind <= DOMINO_5) {
            if (orientation == 'H') {
                if (direction == 'L') { // 左
                    if (col > 0 && board.grid[row][col - 1] == -1) {
                        return true;
                    }
                } else if (direction == 'R') { // 右
                    // Example: a horizontal piece at col 1, row 2 moving right needs 1 < 2 and
                    // grid[2][3] empty, the one cell its right end enters.
                    if (col < 2 && board.grid[row][col + 2] == -1) {
                        return true;
                    }
                } else if (direction == 'U') { // 上
                    if (row > 0 && board.grid[row - 1][col] == -1 && board.grid[row - 1][col + 1] == -1) {
                        return true; // 均往上挪动
                    }
                } else if (direction == 'D') { // 下
                    // Moving down, a horizontal piece enters both cells below it, so both must be
                    // empty; row < 4 keeps row + 1 on the board.
                    if (row < 4 && board.grid[row + 1][col] == -1 && board.grid[row + 1][col + 1] == -1) {
                        return true; // 均往下挪动
                    }
                }
            } else if (orientation == 'V') {
                if (direction == 'L') { // 左
                    if (col > 0 && board.grid[row][col - 1] == -1 && board.grid[row + 1][col - 1] == -1) {
                        return true; // 均往左挪动
                    }
                } else if (direction == 'R') { // 右
                    // col < 3 lets a one-column piece reach column 3.
                    if (col < 3 && board.grid[row][col + 1] == -1 && board.grid[row + 1][col + 1] == -1) {
                        return true; // 均往右挪动
                    }
                } else if (direction == 'U') { // 上
                    if (row > 0 && board.grid[row - 1][col] == -1) {
                        return true; // 上部往上挪动
                    }
                } else if (direction == 'D') { // 下
                    if (row < 3 && board.grid[row + 2][col] == -1) {
                        return true; // 下部往下挪动
                    }
                }
            }
        } else {
            // The single-cell pieces, and any kind above 5, check only the one neighbouring cell.
            if (direction == 'L') { // 左
                if (col > 0 && board.grid[row][col - 1] == -1) {
                    return true;
                }
            } else if (direction == 'R') { // 右
                if (col < 3 && board.grid[row][col + 1] == -1) {
                    return true;
                }
            } else if (direction == 'U') { // 上
                if (row > 0 && board.grid[row - 1][col] == -1) {
                    return true;
                }
            } else if (direction == 'D') { // 下
                if (row < 4 && board.grid[row + 1][col] == -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Performs no bounds or collision check: callers check canMove first, otherwise the piece may
     * overwrite another piece's cells or index outside grid. Vacate must come before the
     * coordinate change so the old cells are cleared at the old position.
     */
    public void move(char direction) { // 在模型中移动但不刷新画面
        vacate(); // 原位置还原空位
        if (direction == 'L') { // 左
            col--;
        } else if (direction == 'R') { // 右
            col++;
        } else if (direction == 'U') { // 上
            row--;
        } else if (direction == 'D') { // 下
            row++;
        }
        occupy(); // 新位置占用
    }

    /**
     * Draws the piece from board.chessImage at its cell position, shifted back by
     * scrollCol*scrollStepX and scrollRow*scrollStepY. A 128-pixel-wide screen uses 30-pixel cells
     * from a (4, 5) margin; other widths use 38-pixel cells from (12, 14). Example on the 128
     * layout with no scroll: col 2, row 1 draws at boardX + 64, boardY + 35.
     */
    public void paintSprite(Graphics g) {
        if (board.screenWidth == 128) {
            if (kind == BIG_SQUARE) {
                board.drawImageArea(g, board.chessImage,
                        srcX, srcY, srcWidth, srcHeight,
                        board.boardX + 4 + col * 30 - board.scrollCol * board.scrollStepX,
                        board.boardY + 5 + row * 30 - board.scrollRow * board.scrollStepY, 'A');
            } else if (kind >= DOMINO_1 && kind <= DOMINO_5) {
                // Two-cell pieces first draw a shared background tile from the image's top-left
                // region, then overlay their own figure at an inset: src* for horizontal, altSrc*
                // for vertical.
                if (orientation == 'H') {
                    board.drawImageArea(g, board.chessImage,
                            0, 0, 60, 30,
                            board.boardX + 4 + col * 30 - board.scrollCol * board.scrollStepX,
                            board.boardY + 5 + row * 30 - board.scrollRow * board.scrollStepY, 'A');
                    board.drawImageArea(g, board.chessImage,
                            srcX, srcY, srcWidth, srcHeight,
                            board.boardX + 4 + col * 30 + 18 - board.scrollCol * board.scrollStepX,
                            board.boardY + 5 + row * 30 + 2 - board.scrollRow * board.scrollStepY, 'A');
                } else if (orientation == 'V') {
                    board.drawImageArea(g, board.chessImage,
                            0, 30, 30, 60,
                            board.boardX + 4 + col * 30 - board.scrollCol * board.scrollStepX,
                            board.boardY + 5 + row * 30 - board.scrollRow * board.scrollStepY, 'A');
                    board.drawImageArea(g, board.chessImage,
                            altSrcX, altSrcY, altSrcWidth, altSrcHeight,
                            board.boardX + 4 + col * 30 + 3 - board.scrollCol * board.scrollStepX,
                            board.boardY + 5 + row * 30 + 15 - board.scrollRow * board.scrollStepY, 'A');
                }
            } else { // 单格单个人物
                board.drawImageArea(g, board.chessImage,
                        srcX, srcY, srcWidth, srcHeight,
                        board.boardX + 4 + col * 30 - board.scrollCol * board.scrollStepX,
                        board.boardY + 5 + row * 30 - board.scrollRow * board.scrollStepY, 'A');
            }
        } else {
            // Same steps on 38-pixel cells; the background tiles and insets scale to match.
            if (kind == BIG_SQUARE) {
                board.drawImageArea(g, board.chessImage,
                        srcX, srcY, srcWidth, srcHeight,
                        board.boardX + 12 + col * 38 - board.scrollCol * board.scrollStepX,
                        board.boardY + 14 + row * 38 - board.scrollRow * board.scrollStepY, 'A');
            } else if (kind >= DOMINO_1 && kind <= DOMINO_5) {
                if (orientation == 'H') {
                    board.drawImageArea(g, board.chessImage,
                            0, 0, 76, 38,
                            board.boardX + 12 + col * 38 - board.scrollCol * board.scrollStepX,
                            board.boardY + 14 + row * 38 - board.scrollRow * board.scrollStepY, 'A');
                    board.drawImageArea(g, board.chessImage,
                            srcX, srcY, srcWidth, srcHeight,
                            board.boardX + 12 + col * 38 + 24 - board.scrollCol * board.scrollStepX,
                            board.boardY + 14 + row * 38 + 4 - board.scrollRow * board.scrollStepY, 'A');
                } else if (orientation == 'V') {
                    board.drawImageArea(g, board.chessImage,
                            0, 38, 38, 76,
                            board.boardX + 12 + col * 38 - board.scrollCol * board.scrollStepX,
                            board.boardY + 14 + row * 38 - board.scrollRow * board.scrollStepY, 'A');
                    board.drawImageArea(g, board.chessImage,
                            altSrcX, altSrcY, altSrcWidth, altSrcHeight,
                            board.boardX + 12 + col * 38 + 5 - board.scrollCol * board.scrollStepX,
                            board.boardY + 14 + row * 38 + 21 - board.scrollRow * board.scrollStepY, 'A');
                }
            } else { // 单格单个人物
                board.drawImageArea(g, board.chessImage,
                        srcX, srcY, srcWidth, srcHeight,
                        board.boardX + 12 + col * 38 - board.scrollCol * board.scrollStepX,
                        board.boardY + 14 + row * 38 - board.scrollRow * board.scrollStepY, 'A');
            }
        }
    }

    /**
     * Outlines the piece: red while board.continuousMove is set, blue otherwise.
     */
    public void paintBorder(Graphics g) {
        if (board.continuousMove) {
            g.setColor(0xff0000); // 红色
        } else {
            g.setColor(0x0000ff); // 蓝色
        }
        if (board.screenWidth == 128) {
            if (kind == BIG_SQUARE) {
                // Two rounded rectangles one pixel apart give a two-pixel outline inset 2 pixels
                // from the cell edge; 56 is two 30-pixel cells less 4.
                g.drawRoundRect(board.boardX + 4 + col * 30 - board.scrollCol * board.scrollStepX + 2,
                        board.boardY + 5 + row * 30 - board.scrollRow * board.scrollStepY + 2, 56, 56, 3, 3);
                g.drawRoundRect(board.boardX + 4 + col * 30 - board.scrollCol * board.scrollStepX + 3,
                        board.boardY + 5 + row * 30 - board.scrollRow * board.scrollStepY + 3, 54, 54, 3, 3);
            } else if (kind >= DOMINO_1 && kind <= DOMINO_5) {
                if (orientation == 'H') {
                    g.drawRoundRect(board.boardX + 4 + col * 30 - board.scrollCol * board.scrollStepX + 2,
                            board.boardY + 5 + row * 30 - board.scrollRow * board.scrollStepY + 2, 56, 26, 3, 3);
                    g.drawRoundRect(board.boardX + 4 + col * 30 - board.scrollCol * board.scrollStepX + 3,
                            board.boardY + 5 + row * 30 - board.scrollRow * board.scrollStepY + 3, 54, 24, 3, 3);
                } else if (orientation == 'V') {
                    g.drawRoundRect(board.boardX + 4 + col * 30 - board.scrollCol * board.scrollStepX + 2,
                            board.boardY + 5 + row * 30 - board.scrollRow * board.scrollStepY + 2, 26, 56, 3, 3);
                    g.drawRoundRect(board.boardX + 4 + col * 30 - board.scrollCol * board.scrollStepX + 3,
                            board.boardY + 5 + row * 30 - board.scrollRow * board.scrollStepY + 3, 24, 54, 3, 3);
                }
            } else { // 单格单个人物
                g.drawRoundRect(board.boardX + 4 + col * 30 - board.scrollCol * board.scrollStepX + 2,
                        board.boardY + 5 + row * 30 - board.scrollRow * board.scrollStepY + 2, 26, 26, 3, 3);
                g.drawRoundRect(board.boardX + 4 + col * 30 - board.scrollCol * board.scrollStepX + 3,
                        board.boardY + 5 + row * 30 - board.scrollRow * board.scrollStepY + 3, 24, 24, 3, 3);
            }
        } else {
            // Larger screens draw a region of the red or blue frame image instead, positioned from
            // a (15, 17) margin, 3 pixels inside the sprite margin.
            if (kind == BIG_SQUARE) {
                board.drawImageArea(g, (board.continuousMove ? board.frameRedImage : board.frameBlueImage),
                        34, 36, 71, 71,
                        board.boardX + col * 38 + 15 - board.scrollCol * board.scrollStepX,
                        board.boardY + row * 38 + 17 - board.scrollRow * board.scrollStepY, 'A');
            } else if (kind >= DOMINO_1 && kind <= DOMINO_5) {
                if (orientation == 'H') {
                    board.drawImageArea(g, (board.continuousMove ? board.frameRedImage : board.frameBlueImage),
                            34, 0, 71, 34,
                            board.boardX + col * 38 + 15 - board.scrollCol * board.scrollStepX,
                            board.boardY + row * 38 + 17 - board.scrollRow * board.scrollStepY, 'A');
                } else if (orientation == 'V') {
                    board.drawImageArea(g, (board.continuousMove ? board.frameRedImage : board.frameBlueImage),
                            0, 36, 33, 71,
                            board.boardX + col * 38 + 15 - board.scrollCol * board.scrollStepX,
                            board.boardY + row * 38 + 17 - board.scrollRow * board.scrollStepY, 'A');
                }
            } else { // 单格单个人物
                board.drawImageArea(g, (board.continuousMove ? board.frameRedImage : board.frameBlueImage),
                        0, 0, 32, 32,
                        board.boardX + col * 38 + 15 - board.scrollCol * board.scrollStepX,
                        board.boardY + row * 38 + 17 - board.scrollRow * board.scrollStepY, 'A');
            }
        }
    }
}
