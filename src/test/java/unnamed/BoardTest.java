/*
 * The Board class is played step by step with no battle running, by calling update in bounded
 * loops and comparing the grid to copies taken before each move. Board keeps its grid, match
 * counters and turn flags in static fields, so every test starts from Board.reset and a board with
 * no line or move. Columns run 0 to 7 and the playing rows 1 to 8; row 1 is the top, where burst
 * columns empty out and are refilled. State 1 is the board moving, 0 still, and 2 settled after a
 * match that paid gains.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The board's rules, played frame by frame by the test while no battle runs: lines in rows and
 * columns, the extra turn, the refused swap, the fall and refill, the AI's move and the spells'
 * cell effects.
 */
public class BoardTest {
    /**
     * Kind of a cell whose gem has burst and not yet been refilled.
     */
    private static final int EMPTY = -1;

    @Before
    public void aQuietBoard() {
        Phone.start();
        Board.reset();
        BattleTestSupport.layBoard();
    }

    private static int[][] copy() {
        int[][] grid = new int[8][];
        for (int col = 0; col < 8; col++) {
            grid[col] = Board.grid[col].clone();
        }
        return grid;
    }

    private static void swap(int col1, int row1, int col2, int row2) {
        // Every swap here passes -9999 as the third entry of each cell.
        Board.swap(new int[][] {{col1, row1, -9999}, {col2, row2, -9999}}, true);
    }

    /** Plays until the matched gems have burst and the rest has dropped, before the refill. */
    private static void untilBurst() {
        // The bounds keep a board that never bursts from hanging the test; the assertion then
        // fails it.
        for (int i = 0; i < 1000 && !Board.isRefillNeeded(); i++) {
            Board.update();
        }
        assertTrue("the line burst", Board.isRefillNeeded());
    }

    private static void settle() {
        for (int i = 0; i < 5000 && Board.getState() == 1; i++) {
            Board.update();
        }
    }

    /**
     * Looks for three of a kind to the right or downward from each cell; the bounds keep col + 2
     * and row + 2 inside the board.
     */
    private static boolean hasLine() {
        for (int col = 0; col < 8; col++) {
            for (int row = 1; row < 9; row++) {
                int kind = Board.grid[col][row];
                if (col < 6 && kind == Board.grid[col + 1][row] && kind == Board.grid[col + 2][row]
                        || row < 7 && kind == Board.grid[col][row + 1] && kind == Board.grid[col][row + 2]) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aRowOfThreeBurstsTheGemsAboveFallAndNewOnesFillIn() {
        // Power gems at (0,8), (1,8) and (2,7); the swap of (2,8) with (2,7) makes three in the
        // bottom row.
        BattleTestSupport.layLine(BattleTestSupport.POWER, 8, -1);
        int[][] before = copy();
        swap(2, 8, 2, 7);
        untilBurst();
        // One match of kind 5, of three gems.
        assertEquals(1, Board.matchCount[5]);
        assertEquals(3, Board.matchBase[5]);
        assertFalse("three give no extra turn", Board.extraTurn);
        for (int col = 0; col < 3; col++) {
            assertEquals(EMPTY, Board.grid[col][1]);
            for (int row = 2; row < 8; row++) {
                assertEquals("column " + col + " dropped a row", before[col][row - 1], Board.grid[col][row]);
            }
        }
        // The swap put the old (2,8) gem at (2,7), and the fall moved it back down to row 8.
        assertEquals("the gem swapped up dropped back", before[2][8], Board.grid[2][8]);
        for (int col = 3; col < 8; col++) {
            assertArrayEquals(before[col], Board.grid[col]);
        }
        settle();
        assertEquals("settled with gains", 2, Board.getState());
        assertFalse(Board.isRefillNeeded());
        assertFalse(hasLine());
    }

    /** Swaps a fourth health gem into column 7, rows 5 to 8, and plays until it bursts. */
    private static void columnOfFour() {
        // Health gems at (7,5), (7,6), (7,8) and (6,7): swapping (6,7) into (7,7) makes four in
        // column 7.
        Board.grid[7][5] = 0;
        Board.grid[7][6] = 0;
        Board.grid[7][8] = 0;
        Board.grid[6][7] = 0;
        swap(6, 7, 7, 7);
        untilBurst();
        assertEquals(4, Board.matchBase[0]);
    }

    @Test
    public void aColumnOfFourGivesAnExtraTurnButNotOnAnExtraTurn() {
        columnOfFour();
        assertTrue(Board.extraTurn);
        for (int row = 1; row < 5; row++) {
            assertEquals(EMPTY, Board.grid[7][row]);
        }

        settle();
        // The flags and counters are cleared and the turn marked as an extra turn before the same
        // four is made again.
        Board.extraTurn = false;
        Board.clearMatches();
        Board.turnMode = 1;
        BattleTestSupport.layBoard();
        columnOfFour();
        assertFalse(Board.extraTurn);
        Board.turnMode = 0;
    }

    @Test
    public void aSwapThatMakesNoLineIsUndone() {
        BattleTestSupport.layLine(BattleTestSupport.XP, 2, -1);
        int[][] before = copy();
        // On this board (5,6) is kind 5 and (6,6) kind 0, and swapping them lines up nothing.
        swap(5, 6, 6, 6);
        assertEquals(1, Board.getState());
        settle();
        assertEquals(0, Board.getState());
        for (int col = 0; col < 8; col++) {
            assertArrayEquals(before[col], Board.grid[col]);
        }
        // A refused swap leaves every match counter at zero.
        assertArrayEquals(new int[6], Board.matchCount);
    }

    @Test
    public void theAiPointsAtItsOnlyMoveAndMakesIt() {
        // Mana gems at (0,1), (1,1) and (2,2) leave one move, swapping (2,1) with (2,2).
        BattleTestSupport.layLine(BattleTestSupport.MANA, 1, 1);
        Board.resetAi();
        // Each advance takes one step: highlight the first gem, then the second, then make the
        // swap.
        Board.advanceAi();
        assertTrue(Board.hasAiMove());
        assertEquals(2, BattleScreen.highlightCol);
        assertEquals(1, BattleScreen.highlightRow);
        Board.advanceAi();
        assertEquals(2, BattleScreen.highlightCol);
        assertEquals(2, BattleScreen.highlightRow);
        Board.advanceAi();
        assertTrue(Board.hasAiMatch());
        assertFalse(Board.hasAiMove());
        untilBurst();
        assertEquals(1, Board.matchCount[3]);
    }

    @Test
    public void spellsBreakTurnAndClearGemsAndShuffleTheBoard() {
        int[][] before = copy();
        // Breaking (4,6) drops column 4's gems above it by one row and empties row 1.
        Board.destroyCell(4, 6);
        assertEquals(EMPTY, Board.grid[4][1]);
        for (int row = 2; row < 7; row++) {
            assertEquals(before[4][row - 1], Board.grid[4][row]);
        }
        assertEquals(before[4][7], Board.grid[4][7]);
        settle();
        assertFalse(Board.isRefillNeeded());

        BattleTestSupport.layBoard();
        Board.transformCell(5, 3);
        // Transforming a cell turns its kind into the next one, wrapping 5 to 0.
        assertEquals((before[5][3] + 1) % 6, Board.grid[5][3]);

        BattleTestSupport.layBoard();
        Board.clearColumn(1);
        for (int row = 1; row < 9; row++) {
            assertEquals(EMPTY, Board.grid[1][row]);
        }
        // After clearing row 5, rows above it drop one, row 6 below stays; column 1 is skipped
        // since it was cleared whole.
        Board.clearRow(5);
        for (int col = 0; col < 8; col++) {
            assertEquals(EMPTY, Board.grid[col][1]);
            if (col != 1) {
                assertEquals(before[col][4], Board.grid[col][5]);
                assertEquals(before[col][6], Board.grid[col][6]);
            }
        }
        settle();
        assertFalse(Board.isRefillNeeded());

        BattleTestSupport.layBoard();
        Board.shuffle();
        settle();
        int[] kinds = new int[6];
        int moved = 0;
        for (int col = 0; col < 8; col++) {
            for (int row = 1; row < 9; row++) {
                kinds[Board.grid[col][row]]++;
                if (Board.grid[col][row] != before[col][row]) {
                    moved++;
                }
            }
        }
        // The laid board's 64 gems have these counts per kind, and a shuffle only rearranges them.
        assertArrayEquals("the same gems", new int[] {10, 10, 11, 11, 11, 11}, kinds);
        assertTrue(moved > 0);
        assertFalse(hasLine());
    }
}
