/*
 * Drives the character shop through key presses and taps on the Phone harness, then checks coins,
 * stats, equipment and the shop's private fields, which are read by reflection. Each test calls
 * open, which resets the profile, sets a level and coins, installs a new ShopScreen and waits for
 * state 1, the state the tests treat as browsing. State 2 is the inventory list and state 3 a
 * dialog whose kind is in dialogType. The scroll flags and the visible item windows are static
 * fields of ShopScreen, so browseTo must let each scroll finish before the next key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 8: the character shop. Each test puts a fresh shop in place for a fresh profile.
 */
public class ShopTest {
    /**
     * Replaced by each call to open; state() reads this instance, while the scroll flags and
     * windows are read from the class.
     */
    private ShopScreen shop;

    /**
     * PlayerData.reset runs before the level is set so that it cannot wipe the chosen level, and
     * the wait for state 1 keeps the first key from reaching a shop that is still starting.
     */
    private void open(int coins, int level) {
        Phone.startToMenu();
        GameScreen.loadHeroSprites(); // as the profile screen does before the shop
        PlayerData.reset();
        PlayerData.heroLevel[0] = level;
        GameData.coins = coins;
        shop = new ShopScreen(MainCanvas.canvas);
        MainCanvas.currentScreen = shop;
        Phone.waitFor("the shop", () -> state() == 1);
    }

    private int state() {
        return Phone.intField(shop, "state");
    }

    /**
     * Presses run back to back with no wait between them; a count of zero presses nothing.
     */
    private static void keys(int code, int times) {
        for (int i = 0; i < times; i++) {
            Phone.key(code);
        }
    }

    /**
     * Either flag set means a scroll animation is still running.
     */
    private static boolean scrolling() {
        return ((Boolean) Phone.field(ShopScreen.class, "scrollLeft")).booleanValue()
                || ((Boolean) Phone.field(ShopScreen.class, "scrollRight")).booleanValue();
    }

    /** Scrolls the staff or spell row with the key until the item is in the middle. */
    private static void browseTo(String window, int key, Item item) {
        // The loop rereads shown[2] without fetching the field again, so it relies on the shop
        // updating this array in place; index 2 is the middle of the window.
        Item[] shown = (Item[]) Phone.field(ShopScreen.class, window);
        // Stops after 24 presses, so an item that never reaches the middle fails the assertSame
        // below instead of looping forever.
        for (int i = 0; i < 24 && shown[2] != item; i++) {
            Phone.key(key);
            // Waits for the scroll to end before the next press and before shown[2] is checked.
            Phone.waitFor("the scroll", () -> !scrolling());
        }
        assertSame(item, shown[2]);
    }

    /**
     * Dialog kinds used here are 0 (a taken slot is sold back), 1 (too few coins), 3 (confirm a
     * staff) and 4 (the level-up notice).
     */
    private void dialog(int type) {
        assertEquals(3, state());
        assertEquals(type, Phone.intField(ShopScreen.class, "dialogType"));
    }

    @Test
    public void statPointsCostMoreEachTimeGiveXpAndLevelUpWithTheUnlockNotice() {
        open(1000, 1);
        // DOWN leaves the coin button for the first stat row, and FIRE buys one point of stat 0,
        // raising it from 5 to 6.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals("the first point costs 60", 940, GameData.coins);
        assertEquals(6, PlayerData.getStat(0));
        assertEquals("its price is its XP", 60, PlayerData.getXp());
        // Prices rise 60, 90, 150, 240, so coins go 1000, 940, 850, 700, 460; after the second
        // point the XP is 150, and the level-up and its notice come later, hence the waits.
        Phone.key(Phone.FIRE);
        assertEquals("the second 90", 850, GameData.coins);
        Phone.waitFor("the level-up", () -> PlayerData.getLevel() == 2);
        Phone.waitFor("the unlock notice", () -> state() == 3);
        dialog(4);
        assertEquals("level 2 needs 100 XP as shown", 100, Phone.intField(shop, "nextLevelXp"));
        Phone.paint();
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(1, state());
        Phone.key(Phone.FIRE);
        assertEquals("the third 150", 700, GameData.coins);
        Phone.waitFor("the next level-up", () -> PlayerData.getLevel() == 3);
        assertEquals(200, Phone.intField(shop, "nextLevelXp"));
        assertEquals("level 3 unlocks nothing", 1, state());
        Phone.key(Phone.FIRE);
        assertEquals("the fourth 240", 460, GameData.coins);

        // With 10 coins the next point cannot be paid: dialog 1 opens, nothing is taken, and its
        // left soft key goes to the menu with openCoinShop set.
        GameData.coins = 10;
        Phone.key(Phone.FIRE);
        dialog(1);
        assertEquals(10, GameData.coins);
        Phone.key(Phone.LEFT_SOFT);
        assertSame("the coins dialog leads to the coin shop", MainCanvas.menuScreen, MainCanvas.currentScreen);
        assertTrue(((Boolean) Phone.field(MenuScreen.class, "openCoinShop")).booleanValue());
    }

    @Test
    public void theXpNeededGrowsFasterFromLevel21() {
        // open is called twice because each call resets the whole profile; the figures are the
        // shop's own requirements at levels 20 and 21.
        open(0, 20);
        assertEquals(27400, Phone.intField(shop, "nextLevelXp"));
        open(0, 21);
        assertEquals(33760, Phone.intField(shop, "nextLevelXp"));
    }

    @Test
    public void staffsAreBrowsedCheckedConfirmedAndEquipped() {
        // Five DOWNs reach the staff row; staff 1 costs 2000 (5000 down to 3000), and max life (5
        // + 5) * 20 = 200 shows the staff adding 5 to a base of 5.
        open(5000, 2);
        keys(Phone.DOWN, 5);
        browseTo("visibleStaffs", Phone.RIGHT, ShopScreen.staffs[1]);
        Phone.key(Phone.FIRE);
        dialog(3);
        Phone.paint();
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(1, state());
        assertEquals(3000, GameData.coins);
        assertEquals(1, PlayerData.getStaffId());
        assertEquals(1, PlayerData.getClub());
        assertEquals("the staff's life bonus counts", (5 + 5) * 20, PlayerData.getMaxLife());
        // FIRE and a confirm on the staff already in use charge nothing.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals("the staff in use costs nothing again", 3000, GameData.coins);

        // With 3000 coins staff 4 gives the too-few-coins dialog, and staff 7, above level 2,
        // ignores FIRE altogether.
        browseTo("visibleStaffs", Phone.RIGHT, ShopScreen.staffs[4]);
        Phone.key(Phone.FIRE);
        dialog(1);
        Phone.key(Phone.RIGHT_SOFT);
        browseTo("visibleStaffs", Phone.RIGHT, ShopScreen.staffs[7]);
        Phone.key(Phone.FIRE);
        assertEquals("a staff above the level does nothing", 1, state());
        assertEquals(3000, GameData.coins);
        assertEquals(1, PlayerData.getStaffId());

        // A new shop without open keeps the profile, so the window starts on staff 1 and one LEFT
        // brings staff 0 to the middle.
        shop = new ShopScreen(MainCanvas.canvas);
        MainCanvas.currentScreen = shop;
        Phone.waitFor("the shop again", () -> state() == 1);
        keys(Phone.DOWN, 5);
        Phone.key(Phone.LEFT);
        Phone.waitFor("the scroll", () -> !scrolling());
        assertSame("left of the staff in use is the one before it", ShopScreen.staffs[0],
                ((Item[]) Phone.field(ShopScreen.class, "visibleStaffs"))[2]);
    }

    @Test
    public void potionsFillTheInventorySpellsTheQuickSlotsAndATakenSlotSellsBack() {
        // Six DOWNs reach the spell row; each FIRE, FIRE puts the 100-coin potion into the next
        // slot, as the loop's slot index expects, filling slots 0 to 4.
        open(10000, 10);
        keys(Phone.DOWN, 6);
        Item potion = ShopScreen.spells[0];
        browseTo("visibleSpells", Phone.RIGHT, potion);
        for (int slot = 0; slot < 5; slot++) {
            Phone.key(Phone.FIRE);
            assertEquals(2, state());
            Phone.key(Phone.FIRE);
            assertSame(potion, PlayerData.getInventoryItem(slot));
            Phone.key(Phone.LEFT_SOFT);
        }
        assertEquals(10000 - 5 * 100, GameData.coins);
        // With all five slots taken, spells[4] lands on slot 0: dialog 0 refunds 60 % of 100 and
        // charges 200, so 9500 + 60 - 200 = 9360.
        Item dearer = ShopScreen.spells[4];
        browseTo("visibleSpells", Phone.RIGHT, dearer);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        dialog(0);
        Phone.paint();
        Phone.key(Phone.LEFT_SOFT);
        assertEquals("60 % of the old potion back, the new one paid", 9500 + 60 - 200, GameData.coins);
        assertSame(dearer, PlayerData.getInventoryItem(0));
        assertEquals(1, state());

        // spells[8] costs 1750, so 1000 coins are too few, and spells[10] is above level 10; in
        // both cases FIRE leaves the shop in state 1.
        Item strike = ShopScreen.spells[8];
        browseTo("visibleSpells", Phone.RIGHT, strike);
        GameData.coins = 1000;
        Phone.key(Phone.FIRE);
        assertEquals("too few coins for the spell", 1, state());
        browseTo("visibleSpells", Phone.RIGHT, ShopScreen.spells[10]);
        GameData.coins = 10000;
        Phone.key(Phone.FIRE);
        assertEquals("the spell is above the level", 1, state());
        browseTo("visibleSpells", Phone.LEFT, strike);
        Phone.key(Phone.FIRE);
        Phone.paint();
        // In the inventory, RIGHT selects quick slot 2 and FIRE pays 1750 and marks the spell
        // owned.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        assertSame(strike, PlayerData.getQuickSlot2());
        assertTrue(PlayerData.hasSpell(strike.getId()));
        assertEquals(10000 - 1750, GameData.coins);
        Phone.key(Phone.LEFT_SOFT);
        // With no coins the owned spell still goes into quick slot 1 for nothing.
        GameData.coins = 0;
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        assertSame("an owned spell goes in again for nothing", strike, PlayerData.getQuickSlot1());
        assertEquals(0, GameData.coins);
        Phone.key(Phone.LEFT_SOFT);

        // Key '0' opens the inventory with no pending item, so FIRE on slot 0 changes nothing.
        Phone.key('0');
        assertEquals("key 0 shows the inventory", 2, state());
        assertNull(Phone.field(ShopScreen.class, "pendingItem"));
        Phone.key(Phone.FIRE);
        assertSame(dearer, PlayerData.getInventoryItem(0));
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(1, state());
    }

    @Test
    public void aTapBuysTheTappedStatAndASoftKeyTapOnlyLeavesTheInventory() {
        open(10000, 10);
        // Tap positions are rebuilt from the shop's own layout fields, so they follow any change
        // of its layout.
        int top = Phone.intField(shop, "panelTop");
        int row = Phone.intField(shop, "statsHeight") / 5;
        int spacing = Phone.intField(shop, "statSpacing");
        for (int stat = 0; stat < 4; stat++) {
            // the centre of the row's icon as paintShop draws it
            Phone.tap(180, Phone.intField(shop, "xpBoxY") + 5 + spacing + stat * (GameScreen.shopIconsHeight + spacing) + 1 + GameScreen.shopIconsHeight / 2);
            assertEquals("the drawn row's stat", 6, PlayerData.getStat(stat));
        }
        assertEquals("each tapped point at its own price", 10000 - 4 * 60, GameData.coins);
        keys(Phone.DOWN, 2);
        browseTo("visibleSpells", Phone.RIGHT, ShopScreen.spells[0]);
        // Five stat rows down from panelTop, three quarters of a slider height into the spell row.
        int spellRow = top + 5 * row + Phone.intField(shop, "sliderHeight") * 3 / 4;
        Phone.tap(120, spellRow);
        assertEquals(2, state());
        // the inventory's slots as drawn: half a slot below the top of the list, one below another
        int slot = GameScreen.shopSelectorHeight;
        // The shift applies to the whole sum, as >> binds more loosely than + and -, giving (320 -
        // 6 * slot + 2 * boardHeight) / 2.
        int listTop = 320 - 6 * slot + 2 * GameScreen.boardHeight >> 1;
        // Six slot heights and 2 pixels below listTop, where the test expects no slot, so slot 4
        // stays empty.
        Phone.tap(50, listTop + 6 * slot + 2);
        assertNull("a tap below the list takes no slot", PlayerData.getInventoryItem(4));
        // The bottom-left corner is the left soft key; it leaves the inventory with coins still at
        // 10000 - 240 = 9760.
        Phone.tap(5, 315);
        assertEquals(1, state());
        assertNull("leaving the inventory buys nothing", PlayerData.getInventoryItem(0));
        assertEquals(9760, GameData.coins);
        Phone.tap(120, spellRow);
        // Slots start at listTop + slot / 2, so the second slot ends at listTop + slot / 2 + 2 *
        // slot, and minus 1 is its last line.
        Phone.tap(50, listTop + slot / 2 + 2 * slot - 1);
        assertSame("the lowest line of the second slot", ShopScreen.spells[0], PlayerData.getInventoryItem(1));
        assertNull(PlayerData.getInventoryItem(2));
    }

    @Test
    public void theSoftKeysAndTheCoinButtonSaveAndLeave() {
        // LEFT_SOFT saves slot 3 and goes to the menu without the coin shop; reloading after a
        // reset proves coins, level and hero were written.
        open(700, 4);
        PlayerData.setSlot(3);
        PlayerData.setHero(2);
        Phone.key(Phone.LEFT_SOFT);
        assertSame(MainCanvas.menuScreen, MainCanvas.currentScreen);
        assertFalse(((Boolean) Phone.field(MenuScreen.class, "openCoinShop")).booleanValue());
        assertEquals("the list shows the saved level", 4, ((int[]) Phone.field(ProfileScreen.class, "slotLevels"))[3]);
        PlayerData.reset();
        GameData.coins = 0;
        SaveData.loadGlobals();
        SaveData.loadPlayer(3);
        assertEquals(700, GameData.coins);
        assertEquals(4, PlayerData.getLevel());
        assertEquals(2, PlayerData.getHero());

        open(700, 5);
        PlayerData.setSlot(3);
        // RIGHT_SOFT also saves, then shows the level map.
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(MainCanvas.currentScreen instanceof MapScreen);
        assertSame(MainCanvas.levelScreen, MainCanvas.currentScreen);
        SaveData.loadPlayer(3);
        assertEquals(5, PlayerData.getLevel());

        open(700, 1);
        // With no DOWN the selection is still on the coin button, which opens the coin shop.
        Phone.key(Phone.FIRE);
        assertSame("the coin button opens the coin shop", MainCanvas.menuScreen, MainCanvas.currentScreen);
        assertTrue(((Boolean) Phone.field(MenuScreen.class, "openCoinShop")).booleanValue());
        assertTrue(((Boolean) Phone.field(MainCanvas.menuScreen, "waitForKey")).booleanValue());
    }
}
