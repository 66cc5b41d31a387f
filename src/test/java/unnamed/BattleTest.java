/*
 * The battle is driven through the same inputs a phone gives: key codes, taps at cell centres, and
 * drags. Each test waits for the board, the opponent and the turn counter to reach the expected
 * point before asserting, because animations and the opponent's move run on the canvas thread
 * between the test's inputs. The last test calls update directly with a forced frame time to reach
 * a timing case that real frames hit only by chance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Job 10, the battle: the loading panel, then gems picked and swapped by keys, taps and drags;
 * a match pays its gems to the side that moved, four in a line give another turn, the turn goes
 * round through the opponent; the soft keys' taps open the potion panel and the pause menu.
 */
public class BattleTest {
    /**
     * Centre of a column's 26-pixel cell, right of the left margin: column 2 is itemWidth + 65.
     */
    private static int x(int col) {
        return ScreenMetrics.itemWidth + col * 26 + 13;
    }

    /**
     * Row 1 is the top row of the board, so it starts at the top margin.
     */
    private static int y(int row) {
        return ScreenMetrics.itemHeight + (row - 1) * 26 + 13;
    }

    @Test
    public void gemsSwappedByKeysTapsAndDragsHitTheOpponentAndTheTurnGoesRound() {
        BattleScreen battle = BattleTestSupport.launch(1);
        BattleTestSupport.layLine(BattleTestSupport.ATTACK, 1, 1);
        int health = Opponent.getHealthValue();
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.paint();
        // turnCounter reaches 1 once the player's move is over and the turn passes.
        Phone.waitFor("the hand-over", () -> BattleTestSupport.get("turnCounter") == 1);
        assertTrue("three attack gems hit the opponent", Opponent.getHealthValue() <= health - 10);
        // Phone.ink checks that the top-left area of the painted frame has drawn pixels.
        assertTrue("the player's mana and life are written", Phone.ink(Phone.paint(), 0, 20, 60, 40));
        Phone.waitFor("the opponent's move and the player's turn", BattleTestSupport::playersTurn);

        BattleTestSupport.layLine(BattleTestSupport.ATTACK, 1, 1);
        // The tap picks (2,1); a drag of a few pixels stays inside the cell, and the drag into
        // (2,2) swaps.
        Phone.tap(x(2), y(1));
        Phone.drag(x(2) + 3, y(1) + 4);
        Phone.drag(x(2), y(2));
        // State 1 is the board busy with the swap.
        assertEquals("the drag swapped the gems", 1, Board.getState());
        Phone.waitFor("the hand-over", () -> !BattleTestSupport.is("humanTurn"));
        Phone.waitFor("the player's turn", BattleTestSupport::playersTurn);

        // Taps in the bottom corners hit the soft key areas; the left one toggles the potion
        // panel.
        int left = 5, right = 235, bottom = 318;
        Phone.tap(left, bottom);
        assertEquals("the potion panel", 1, BattleTestSupport.get("phase"));
        Phone.tap(left, bottom);
        assertEquals(0, BattleTestSupport.get("phase"));
        Phone.tap(right, bottom);
        assertEquals("the pause menu", 3, battle.state);
        Phone.paint();
    }

    @Test
    public void fourHealthGemsHealThePlayerAndGiveAnotherTurn() {
        BattleTestSupport.launch(1);
        PlayerData.addHealth(-60);
        int health = PlayerData.getHealthValue();
        // Health gems at (0,1), (1,1), (2,2) and, set below, (3,1): the swap of (2,1) with (2,2)
        // makes four in row 1.
        BattleTestSupport.layLine(BattleTestSupport.HEALTH, 1, 1);
        Board.grid[3][1] = BattleTestSupport.HEALTH;
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the turn over", () -> BattleTestSupport.get("turnCounter") == 1);
        assertTrue("four gems, a fifth each of the life", PlayerData.getHealthValue() >= health + 20);
        assertTrue("the player again", BattleTestSupport.is("humanTurn"));
        // Turn mode 1 marks the turn as an extra turn, which the board's text announces.
        assertEquals(1, Board.turnMode);
        assertEquals(Game.texts.get("EXTRA_TURN"), ((String[]) Phone.field(Board.class, "messageText"))[0]);
        Phone.paint();
    }

    @Test
    public void theFirstFramesWithinOneMillisecondOfTheLastDoNotStopTheBattle() throws Exception {
        BattleScreen battle = BattleTestSupport.launch(1);
        Field frameCount = BattleScreen.class.getDeclaredField("frameCount");
        frameCount.setAccessible(true);
        // Retries until an update lands in the same millisecond as lastFrameTime, which
        // frameTimeMs 0 shows; frameCount is reset each time so the update measures again.
        for (int i = 0; i < 20 && Phone.intField(battle, "frameTimeMs") != 0; i++) {
            frameCount.setInt(battle, 0);
            MainCanvas.lastFrameTime = System.currentTimeMillis();
            battle.update(40);
        }
        assertEquals("the same millisecond", 0, Phone.intField(battle, "frameTimeMs"));
        // Even with a zero frame time the battle must still report a positive frame rate.
        assertTrue(Phone.intField(battle, "fps") > 0);
    }
}
