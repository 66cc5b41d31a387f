package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The turn timer and the opponent: when the player's time is up the opponent has the turn, points
 * at its move step by step, makes it and takes what it matched, or with its power full attacks;
 * then the player has the turn.
 */
public class OpponentTest {
    /** Takes the first turn without a move (pick and drop a gem), then lets the time run out. */
    private static void letTheTimeRunOut() {
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        BattleTestSupport.runOutOfTime();
        Phone.waitFor("the opponent's turn", () -> !BattleTestSupport.is("humanTurn"));
    }

    @Test
    public void whenTheTimeIsUpTheOpponentMakesItsMoveAndTakesItsGains() {
        BattleTestSupport.launch(1);
        BattleTestSupport.layLine(BattleTestSupport.MANA, 1, 1);
        letTheTimeRunOut();
        assertEquals("a full turn's time again", 30, BattleTestSupport.get("turnTimer"), 1);
        assertEquals(1, BattleTestSupport.get("turnCounter"));

        Phone.waitFor("the opponent pointing at its gem", () -> BattleScreen.highlightCol == 2 && BattleScreen.highlightRow == 1);
        Phone.paint();
        Phone.waitFor("then at the gem to swap with", () -> BattleScreen.highlightRow == 2);
        Phone.waitFor("the player's turn again", BattleTestSupport::playersTurn);
        assertTrue("three mana gems for the opponent", Opponent.getManaValue() >= 6);
        assertEquals(0, PlayerData.getManaValue());
    }

    @Test
    public void timeRunningOutWhileTheOpponentsMovePlaysStillGivesThePlayerTheTurn() {
        BattleTestSupport.launch(1);
        BattleTestSupport.layLine(BattleTestSupport.MANA, 1, 1);
        letTheTimeRunOut();
        int turns = BattleTestSupport.get("turnCounter");
        Phone.waitFor("the opponent's swap", Board::hasAiMatch);
        BattleTestSupport.runOutOfTime();
        Phone.waitFor("the hand-over", () -> BattleTestSupport.get("turnCounter") > turns);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertEquals("one hand-over", turns + 1, BattleTestSupport.get("turnCounter"));
        Phone.waitFor("the player's turn", BattleTestSupport::playersTurn);
    }

    @Test
    public void withItsPowerFullTheOpponentAttacksInsteadOfMoving() {
        BattleTestSupport.launch(1);
        BattleTestSupport.layLine(BattleTestSupport.MANA, 1, 1);
        Opponent.addPower(10);
        int health = PlayerData.getHealthValue();
        letTheTimeRunOut();
        Phone.waitFor("the attack and the player's turn", BattleTestSupport::playersTurn);
        assertEquals("strength 3, two points each", health - 6, PlayerData.getHealthValue());
        assertEquals(0, Opponent.getPower());
        assertEquals("no move made", 0, Opponent.getManaValue());
    }
}
