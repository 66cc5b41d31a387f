/*
 * Goes from the menu's play entry to the profile list. It fills an empty slot by choosing a hero
 * and buys a life point in the shop. Back in the list, it checks that slot 1 shows the saved level
 * and hero. It also checks that choosing the slot again reloads the profile after
 * PlayerData.reset. The hero is confirmed with a held fire key so that frames run while the key is
 * down, and the left soft key from the list returns to the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 7: the play entry's profile screen, a new slot through the hero choice, a used slot loaded.
 */
public class ProfileTest {
    /**
     * Fires the menu's first entry and returns the profile screen once its slot list is ready and
     * painted.
     */
    private static ProfileScreen play() {
        Phone.waitFor("the menu entries", () -> Phone.intField(MainCanvas.menuScreen, "state") == 1);
        Phone.key(Phone.FIRE);
        ProfileScreen options = (ProfileScreen) MainCanvas.currentScreen;
        Phone.waitFor("the slot list", () -> Phone.intField(options, "state") == 1);
        Phone.paint();
        return options;
    }

    /** A key held as a hand holds it: the game runs a few frames before the release. */
    private static void hold(int code) throws InterruptedException {
        MainCanvas.canvas.keyPressed(code);
        Thread.sleep(200);
        MainCanvas.canvas.keyReleased(code);
    }

    private static ShopScreen shop() {
        assertTrue("the shop is open, not the coin shop", MainCanvas.currentScreen instanceof ShopScreen);
        ShopScreen shop = (ShopScreen) MainCanvas.currentScreen;
        Phone.waitFor("the shop", () -> Phone.intField(shop, "state") == 1);
        return shop;
    }

    @Test
    public void aNewSlotTakesAHeroAndAUsedSlotIsLoadedBack() throws InterruptedException {
        Phone.startToMenu();
        // Leaves enough coins for the shop purchase below.
        GameData.coins = 1000;
        ProfileScreen options = play();
        assertSame("the release of the menu's fire chooses no slot", options, MainCanvas.currentScreen);
        // Slot 1 starts with level -1, the mark of an empty slot.
        assertEquals(-1, ((int[]) Phone.field(ProfileScreen.class, "slotLevels"))[1]);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals("an empty slot offers the heroes", 2, Phone.intField(options, "state"));
        Phone.paint();
        // Right moves the choice to the hero that getHero later reports as 1.
        Phone.key(Phone.RIGHT);
        hold(Phone.FIRE);
        ShopScreen shop = shop();
        assertEquals(1, PlayerData.getHero());
        assertEquals(1, PlayerData.getSlot());
        assertEquals(1, PlayerData.getLevel());
        // Down and fire in the shop buy a life point, raising stat 0 to 6.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals("a life point bought", 6, PlayerData.getStat(0));
        Phone.key(Phone.LEFT_SOFT);

        // After the shop is left, fire on the menu's first entry opens the profile list again.
        Phone.key(Phone.FIRE);
        options = play();
        assertEquals("the list keeps the slot's level", 1, ((int[]) Phone.field(ProfileScreen.class, "slotLevels"))[1]);
        assertEquals("and its hero", 1, ((int[]) Phone.field(ProfileScreen.class, "slotHeroes"))[1]);
        // Clearing the profile first shows that the values asserted next come from the saved slot
        // and not from memory.
        PlayerData.reset();
        Phone.key(Phone.DOWN);
        hold(Phone.FIRE);
        shop();
        assertEquals("a used slot is loaded", 1, PlayerData.getHero());
        assertEquals(6, PlayerData.getStat(0));
        assertEquals(1, PlayerData.getSlot());

        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.FIRE);
        play();
        Phone.key(Phone.LEFT_SOFT);
        assertTrue("the left soft key returns to the menu", MainCanvas.currentScreen == MainCanvas.menuScreen);
    }
}
