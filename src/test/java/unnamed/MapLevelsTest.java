/*
 * Sets progress to 3 and opens the map from a new shop. It checks that keys and taps can select
 * only reached levels. It also checks that tapping a won level starts a coin-duel battle after a
 * delay and leaves the progress unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The map opens the levels won and the next one; a won level is fought again for coins. */
public class MapLevelsTest {
    @Test
    public void onlyReachedLevelsAreChosenAndATappedWonLevelLaunchesAsCoinDuel() {
        Phone.startToMenu();
        PlayerData.reset();
        PlayerData.progress = 3;
        MainCanvas.currentScreen = new ShopScreen(MainCanvas.canvas);
        Phone.waitFor("the shop", () -> Phone.intField(MainCanvas.currentScreen, "state") == 1);
        Phone.key(Phone.RIGHT_SOFT);
        MapScreen map = MainCanvas.levelScreen;
        Phone.waitFor("the map", () -> map.state == 1);
        // With levels 1 to 3 won, the selector starts on 4. Neither up nor a tap on level 5 moves
        // it past 4.
        assertEquals("the selector starts on the next level", 4, Phone.intField(map, "selectedLevel"));
        Phone.key(Phone.UP);
        assertEquals("level 5 is not reached", 4, Phone.intField(map, "selectedLevel"));
        tapLevel(map, 5);
        assertEquals(4, Phone.intField(map, "selectedLevel"));
        // Three downs go from 4 to 1 and the fourth stays there, so the selector stops at the
        // first level.
        for (int i = 0; i < 4; i++) {
            Phone.key(Phone.DOWN);
        }
        assertEquals(1, Phone.intField(map, "selectedLevel"));

        long chosen = System.currentTimeMillis();
        tapLevel(map, 3);
        assertEquals(3, Phone.intField(map, "selectedLevel"));
        // getMode reports 14 once a won level is chosen, where a new level gives 0.
        assertEquals("a won level is a coin duel", 14, MapScreen.getMode());
        assertSame("no battle before the delay", map, MainCanvas.currentScreen);
        Phone.waitFor("the battle", () -> MainCanvas.currentScreen instanceof BattleScreen);
        assertTrue("the battle waits out the delay", System.currentTimeMillis() - chosen >= 1000);
        assertEquals(3, Phone.intField(BattleScreen.class, "levelId"));
        assertEquals("the progress stays", 3, PlayerData.progress);
    }

    /**
     * Map points are in map coordinates, so the map's viewX/viewY scroll offset is subtracted to
     * get the screen position to tap.
     */
    private static void tapLevel(MapScreen map, int level) {
        int[] x = (int[]) Phone.field(map, "pointX");
        int[] y = (int[]) Phone.field(map, "pointY");
        Phone.tap(x[level] - Phone.intField(map, "viewX"), y[level] - Phone.intField(map, "viewY"));
    }
}
