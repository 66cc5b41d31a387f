/*
 * Each step here works a soft-key panel action through keys and then checks PlayerData, the board
 * and the private static phase field, which is 1 while the panel is open and 0 after. The potion,
 * the spell, its mana cost and the one-cast lock are all checked in one battle, in that order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The left soft key's panel in battle: a potion heals and is used up; a spell costs its mana,
 * takes its target with the cursor and fire, and locks the spells for the rest of the turn.
 */
public class BattlePanelTest {
    @Test
    public void aPotionHealsAndASpellBreaksTheGemUnderTheCursorOncePerTurn() {
        BattleScreen battle = BattleTestSupport.launch(1);
        // The first shop item is the potion in inventory slot 0; item 12 is the spell on quick
        // slot 1.
        PlayerData.setInventoryItem(0, ShopScreen.spells[0]);
        PlayerData.setQuickSlot1(ShopScreen.spells[12]);
        // Health is lowered and mana filled so the heal and the mana cost are both visible.
        PlayerData.addHealth(-50);
        PlayerData.gainMana(100);
        int health = PlayerData.getHealthValue();

        Phone.key(Phone.LEFT_SOFT);
        assertEquals("the panel", 1, BattleTestSupport.get("phase"));
        Phone.paint();
        Phone.key(Phone.FIRE);
        // Integer arithmetic: a max life of 100 heals 100 * 3 / 20 = 15.
        assertEquals("three points of the life", health + PlayerData.getMaxLife() * 3 / 20, PlayerData.getHealthValue());
        assertNull(PlayerData.getInventoryItem(0));
        assertEquals(0, BattleTestSupport.get("phase"));

        BattleTestSupport.layLine(BattleTestSupport.XP, 2, -1);
        // A copy of column 4 before the spell, to compare after the gem there breaks.
        int[] column = Board.grid[4].clone();
        Phone.key(Phone.LEFT_SOFT);
        // RIGHT moves from the potion to the quick slot spell, and FIRE casts it.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        assertEquals("the spell's mana", PlayerData.getMaxMana() - 40, PlayerData.getManaValue());
        Phone.waitFor("the target", () -> BattleTestSupport.is("eventReady"));
        // Four RIGHTs and five DOWNs bring the cursor to column 4, row 6, the gem the checks below
        // expect broken.
        for (int i = 0; i < 4; i++) {
            Phone.key(Phone.RIGHT);
        }
        for (int i = 0; i < 5; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.paint();
        Phone.key(Phone.FIRE);
        Phone.waitFor("the gem broken and the board still", () -> BattleTestSupport.get("phase") == 0 && Board.getState() == 0);
        // Rows 2 to 6 now hold the gems of rows 1 to 5, while row 7 below the break is untouched.
        for (int row = 2; row < 7; row++) {
            assertEquals("the gems above dropped", column[row - 1], Board.grid[4][row]);
        }
        assertEquals(column[7], Board.grid[4][7]);
        assertTrue(battle.state == 1 && BattleTestSupport.is("humanTurn"));

        // A second cast in the same turn leaves the panel closed and the mana as it was.
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        assertEquals("one spell a turn", 0, BattleTestSupport.get("phase"));
        assertEquals(PlayerData.getMaxMana() - 40, PlayerData.getManaValue());
    }
}
