/*
 * Follows the full path from the menu's play entry through the profile list and the shop to the
 * map, then launches level 1 with fire. It checks that a new profile opens only level 1 and that
 * the launch waits at least one second. It also checks that the battle gets level 1 in normal mode
 * and that the map's image is released.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: the shop's right soft key opens the map, fire on a level launches its battle. */
public class MapTest {
    @Test
    public void theShopOpensTheMapAndFireLaunchesLevelOneAfterTheDelay() {
        Phone.startToMenu();
        Phone.waitFor("the menu", () -> Phone.intField(MainCanvas.menuScreen, "state") == 1);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the profile list", () -> MainCanvas.currentScreen instanceof ProfileScreen
                && Phone.intField(MainCanvas.currentScreen, "state") == 1);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the shop", () -> MainCanvas.currentScreen instanceof ShopScreen
                && Phone.intField(MainCanvas.currentScreen, "state") == 1);
        Phone.key(Phone.RIGHT_SOFT);
        MapScreen map = MainCanvas.levelScreen;
        assertSame(map, MainCanvas.currentScreen);
        Phone.waitFor("the map", () -> map.state == 1);
        Phone.paint();
        // Up cannot leave level 1, the only open level on a new profile.
        Phone.key(Phone.UP);
        assertEquals("a new profile has only level 1 open", 1, Phone.intField(map, "selectedLevel"));

        long chosen = System.currentTimeMillis();
        Phone.key(Phone.FIRE);
        // Right after fire the map is in state 2 and stays the current screen until the delay runs
        // out.
        assertEquals(2, map.state);
        assertEquals("level 1 is a normal fight", 0, MapScreen.getMode());
        Phone.waitFor("the battle", () -> MainCanvas.currentScreen instanceof BattleScreen);
        assertTrue("the battle waits out the delay", System.currentTimeMillis() - chosen >= 1000);
        assertSame(MainCanvas.currentScreen, MainCanvas.battleScreen);
        assertEquals(1, Phone.intField(BattleScreen.class, "levelId"));
        assertEquals(1, Opponent.getLevel());
        assertNull("the map's images are released", GameScreen.mapImage);
        // A final paint draws the battle screen after the map image has been released.
        Phone.paint();
    }
}
