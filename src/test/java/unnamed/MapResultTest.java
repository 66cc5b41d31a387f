/*
 * Plays level 1 twice through the shop, the map and a battle. Each outcome is forced by setting
 * the loser's static health field to 0 through reflection. A win, closed from the score dialog,
 * raises progress to 1 just once, even after the shop is passed again. A loss leaves progress at
 * 1, and the map still selects level 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** A won battle moves the map's progress on by one level, a lost one does not. */
public class MapResultTest {
    @Test
    public void aWinMovesTheProgressOnOnceAndALossDoesNot() throws Exception {
        Phone.startToMenu();
        PlayerData.reset();
        MainCanvas.currentScreen = new ShopScreen(MainCanvas.canvas);
        toMap();
        play(Opponent.class);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        // After the win, two fires bring the battle to state 9, the score dialog, which left soft
        // closes.
        Phone.waitFor("the score dialog", () -> battleState() == 9);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals("the win on level 1 is taken once", 1, PlayerData.progress);
        MapScreen map = toMap();
        assertEquals("the shop passes the win on again", 1, PlayerData.progress);
        assertEquals(2, Phone.intField(map, "selectedLevel"));

        play(PlayerData.class);
        // After the loss, two right soft presses lead back to the shop that toMap waits for.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.RIGHT_SOFT);
        map = toMap();
        assertEquals("a loss keeps the progress", 1, PlayerData.progress);
        assertEquals(2, Phone.intField(map, "selectedLevel"));
    }

    /** Fights the map's next level and kills the loser's side. */
    private static void play(Class loser) throws Exception {
        Phone.waitFor("the map", () -> MainCanvas.levelScreen.state == 1);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the battle", () -> MainCanvas.currentScreen instanceof BattleScreen);
        Phone.key(Phone.FIRE);
        Field health = loser.getDeclaredField("health");
        health.setAccessible(true);
        health.setInt(null, 0);
        // The end state depends on who died: 6 when the player's health is zeroed, 2 when the
        // opponent's is.
        Phone.waitFor("the battle's end", () -> battleState() == (loser == PlayerData.class ? 6 : 2));
    }

    /**
     * Gives -1 while any other screen is shown, so a wait never reads the state field of a
     * non-battle screen.
     */
    private static int battleState() {
        return MainCanvas.currentScreen instanceof BattleScreen ? Phone.intField(MainCanvas.currentScreen, "state") : -1;
    }

    /**
     * Waits until a shop is current and ready (state 1), then its right soft key opens the map
     * that MainCanvas.levelScreen holds.
     */
    private static MapScreen toMap() {
        Phone.waitFor("the shop", () -> MainCanvas.currentScreen instanceof ShopScreen
                && Phone.intField(MainCanvas.currentScreen, "state") == 1);
        Phone.key(Phone.RIGHT_SOFT);
        return MainCanvas.levelScreen;
    }
}
