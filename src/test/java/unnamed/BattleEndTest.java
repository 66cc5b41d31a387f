/*
 * Each test plays a battle to its end through key presses and taps, then reads BattleScreen's
 * state and its private static fields by reflection. A battle is forced to end by draining the
 * opponent's health, attacking the player or zeroing the turn timer, and the dialogs after it are
 * then stepped through with the soft keys. Phone.waitFor polls because the battle moves on the
 * canvas loop thread, not the test's. Game, player and map state are static and shared between
 * tests, so each test launches from a known profile.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/**
 * Job 11, the end of a battle: a win shows the tally with the level reward and then the score
 * dialog, whose right soft key opens the submit form and left soft key goes on to the shop;
 * keeper and boss levels first tell their story; a loss offers the paid revive or takes its cost
 * and goes to the shop; coin mode ends when its turns are used up.
 */
public class BattleEndTest {
    /** The player's move of three attack gems deals the killing blow. */
    private static void strikeTheLastBlow() {
        // All but one point is drained, so any damage the three gems deal finishes the opponent.
        Opponent.drainHealth(Opponent.getHealthValue() - 1);
        // Attack gems at (0,1), (1,1) and (2,2): swapping (2,1) with (2,2) lines up three in row
        // 1.
        BattleTestSupport.layLine(BattleTestSupport.ATTACK, 1, 1);
        // From the cursor's start at (0,1), two RIGHTs reach (2,1), FIRE picks it, DOWN moves to
        // (2,2) and FIRE swaps.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
    }

    private static int[] results() {
        // resultValues is static, so it is read from the class; entries 2 and 4 carry the reward
        // and the running coin tally.
        return (int[]) Phone.field(BattleScreen.class, "resultValues");
    }

    @Test
    public void aWinPaysTheLevelRewardTalliesItAndGoesOnToTheShop() {
        Phone.startToMenu();
        Phone.waitFor("the menu", () -> Phone.intField(MainCanvas.menuScreen, "state") == 1);
        PlayerData.reset();
        // Two level-ups on the fresh profile, before launching level 3.
        PlayerData.levelUp();
        PlayerData.levelUp();
        int coins = GameData.coins;
        BattleScreen battle = BattleTestSupport.launchAgain(3);
        strikeTheLastBlow();
        Phone.waitFor("the results", () -> battle.state == 2);
        // While the tally counts up, part of the reward can still sit in entry 2 and the rest in
        // entry 4 above the starting coins, so the sum less the starting coins is the whole
        // reward: 150 + 50 * 6 = 450.
        assertEquals("the level bonus of level 3: 150 + 50 * (1 + 2 + 3)", 450, results()[2] + results()[4] - coins);
        // The coins are credited at once, before the tally has finished counting.
        assertEquals(coins + 450, GameData.coins);
        Phone.waitFor("the results panel open", () -> BattleTestSupport.is("resultShown"));
        Phone.paint();
        // The first FIRE flushes the tally and the second opens the score dialog, state 9.
        Phone.key(Phone.FIRE);
        assertEquals("the tally flushed", coins + 450, results()[4]);
        Phone.key(Phone.FIRE);
        assertEquals("the score dialog", 9, battle.state);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the submit form", () -> Display.getDisplay(Game.instance).getCurrent() == MainCanvas.topScoreForm);
        assertEquals(PlayerData.getScore(), GameData.submittedScore);
        // Showing the canvas directly returns as the form's Back command would, without reaching
        // Send's payment dialog.
        Display.getDisplay(Game.instance).setCurrent(MainCanvas.canvas);
        Phone.waitFor("back to the dialog", () -> Display.getDisplay(Game.instance).getCurrent() == MainCanvas.canvas);
        // Forces the item bonus, which the shop step below must leave in inventory slot 0.
        BattleTestSupport.set("bonusKind", 1);
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(MainCanvas.currentScreen instanceof ShopScreen);
        assertSame("the item bonus is the first potion", ShopScreen.spells[0], PlayerData.getInventoryItem(0));
        // Resetting and reloading the slot proves the item was saved on the way to the shop.
        PlayerData.reset();
        SaveData.loadPlayer(PlayerData.getSlot());
        assertSame("and stays it in the saved profile", ShopScreen.spells[0], PlayerData.getInventoryItem(0));
    }

    @Test
    public void theKeeperAndTheBossTellTheirStoryFirst() {
        BattleScreen battle = BattleTestSupport.launch(19);
        strikeTheLastBlow();
        Phone.waitFor("the keeper's story", () -> battle.state == 4);
        assertEquals(1, PlayerData.bossStates[0][1]);
        Phone.paint();
        Phone.key(Phone.FIRE);
        assertEquals(2, battle.state);

        // launchAgain keeps the profile, so the keeper's defeat recorded above still holds when
        // the boss of level 20 falls.
        BattleScreen boss = BattleTestSupport.launchAgain(20);
        strikeTheLastBlow();
        Phone.waitFor("the boss's story", () -> boss.state == 4);
        assertEquals(1, PlayerData.getBossState(0));
        assertEquals(1, PlayerData.getDefeatedBossCount());
    }

    @Test
    public void aLossOffersTheReviveAndOtherwiseTakesItsCostOnTheWayToTheShop() {
        BattleScreen battle = BattleTestSupport.launch(1);
        // Enough coins for any revive cost, so the declined offer below can take its cost.
        GameData.coins = 1000;
        Opponent.attack(1000);
        Phone.waitFor("the revive offer", () -> battle.state == 6);
        int cost = BattleTestSupport.get("reviveCost");
        assertTrue(cost >= 50 && cost <= 250);
        Phone.paint();
        // The left soft key asks for payment; with no answer yet, the player stays fallen.
        Phone.key(Phone.LEFT_SOFT);
        assertEquals("unpaid: still fallen", 6, battle.state);
        assertTrue(PlayerData.isDead());

        // paymentAction 3 marks the pending payment as the revive, and status 1 reports it paid.
        MainCanvas.paymentAction = 3;
        MainCanvas.canvas.notifyPaymentStatus(1);
        assertEquals("paid: the battle goes on", 1, battle.state);
        assertEquals(PlayerData.getMaxLife(), PlayerData.getHealthValue());

        Opponent.attack(1000);
        Phone.waitFor("the revive offer", () -> battle.state == 6);
        // Read again, since this offer's cost is the one taken on refusal.
        int cost2 = BattleTestSupport.get("reviveCost");
        // The first right soft key declines (state 8), the second goes on to the shop.
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(8, battle.state);
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(MainCanvas.currentScreen instanceof ShopScreen);
        assertEquals(1000 - cost2, GameData.coins);
    }

    @Test
    public void coinModeEndsWhenItsTurnsAreUsedUpAndComparesTheCoins() {
        Phone.startToMenu();
        MapScreen.mode = 14;
        BattleScreen battle = BattleTestSupport.launch(1);
        int coins = GameData.coins;
        BattleTestSupport.set("turnsLeft", 1);
        // XP gems at (0,8), (1,8) and (2,7), so a swap of (2,8) and (2,7) lines up three for
        // whoever moves next.
        BattleTestSupport.layLine(BattleTestSupport.XP, 8, -1);
        // Picking the cursor's gem and pressing again on it leaves the board as it is.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        // The last turn's timer runs out, so the opponent moves and takes the XP line.
        BattleTestSupport.runOutOfTime();
        Phone.waitFor("the opponent's move and the coin dialog", () -> battle.state == 7);
        int lost = BattleTestSupport.get("enemyCoins");
        assertTrue("the opponent's three XP gems", lost >= 3);
        assertEquals(0, BattleTestSupport.get("playerCoins"));
        Phone.paint();
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(MainCanvas.currentScreen instanceof ShopScreen);
        assertEquals(coins - lost, GameData.coins);
        // The mode is static, so it is set back for the other tests.
        MapScreen.mode = 0;
    }
}
