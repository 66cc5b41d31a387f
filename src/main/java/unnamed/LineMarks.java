/*
 * Keeps an 8-row by 9-column grid in which 1 marks a placed piece, plus a static placement count
 * that all instances share and each constructor resets to zero.
 */
package unnamed;

public final class LineMarks {
    private int[][] cells = new int[8][9];
    private static int pieceCount = 0;

    LineMarks() {
        pieceCount = 0;

        for (int row = 0; row < 8; ++row) {
            for (int col = 0; col < 9; ++col) {
                cells[row][col] = 0;
            }
        }

    }

    final void placePiece(final int row, final int col) {
        cells[row][col] = 1;
        ++pieceCount;
    }

    /**
     * Writes the row and column of each cell holding 1 into positions, in row-major order, and
     * returns that same array. The array needs at least as many two-element rows as there are
     * marked cells; rows past that count are left as they were.
     */
    final int[][] collectPositions(final int[][] positions) {
        int count = 0;

        for (int row = 0; row < 8; ++row) {
            for (int col = 0; col < 9; ++col) {
                if (cells[row][col] == 1) {
                    int index = count++;
                    positions[index][0] = row;
                    positions[index][1] = col;
                }
            }
        }

        return positions;
    }

    /**
     * Moves a non-zero cell one column to the right, overwriting the target cell. col must be
     * below 8. pieceCount does not change.
     */
    final void shiftPiece(final int row, final int col) {
        boolean occupied = cells[row][col] != 0;
        if (occupied) {
            int value = cells[row][col];
            cells[row][col + 1] = value;
            cells[row][col] = 0;
        }
    }
}
