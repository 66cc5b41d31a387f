/*
 * Checks main-menu navigation. Up and down stop at the first entry, and taps hit the panels and
 * each of the three small icons. The left soft key steps the music volume: off, then 25, then 50.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
    /**
     * Reads the menu screen's private selection index.
     */
    private static int selection() {
        return Phone.intField(MainCanvas.menuScreen, "selection");
    }

    @Test
    public void keysAndTapsChooseTheEntriesAndTheLeftSoftKeyStepsTheMusic() {
        Phone.startToMenu();
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.UP);
        assertEquals(1, selection());
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        assertEquals("the first entry is the top", 0, selection());

        Phone.paint();
        // One row is three board heights plus a third of the chain image, so listTop + 1.5 rows is
        // the middle of the second panel.
        int row = GameScreen.boardHeight * 3 + GameScreen.chainImageHeight / 3;
        Phone.tap(120, GameScreen.listTop + row + row / 2);
        assertEquals("a tap on the second panel opens the coin shop", 2, Phone.menuState());
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(1, Phone.menuState());
        // a tap just inside either drawn edge of a small icon opens that icon's entry
        int width = GameScreen.menuIconsWidth;
        for (int icon = 0; icon < 3; icon++) {
            // edge takes 1 and then width - 2, the first pixel inside each side of the icon,
            // before the next step passes width for icons at least 5 pixels wide.
            for (int edge = 1; edge < width; edge += width - 3) {
                // The three icons are centred with 5-pixel gaps, so the left edge is (240 -
                // 3*width - 10)/2 + icon*(width + 5). For width 40 this gives 55, 100 and 145. The
                // y lies 10 pixels into the third row.
                Phone.tap((240 - 3 * width - 10) / 2 + icon * (width + 5) + edge, GameScreen.listTop + 2 * row + 10);
                // Icon i selects entry 2 + i and opens menu state 3 + i.
                assertEquals(2 + icon, selection());
                assertEquals(3 + icon, Phone.menuState());
                if (icon == 0) {
                    Phone.key(Phone.FIRE); // hands the store's high score screen back
                }
                Phone.key(Phone.LEFT_SOFT);
            }
        }

        assertTrue(Game.sound.isEnabled());
        Phone.key(Phone.LEFT_SOFT);
        assertFalse("the first step from full volume switches the music off", Game.sound.isEnabled());
        assertFalse(Audio.enabled);
        Phone.paint();
        assertEquals("the sound icon shows off", 3, GameScreen.iconsMenu.getFrame());
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(Game.sound.isEnabled());
        assertTrue(Audio.enabled);
        assertEquals(25, Phone.intField(MainCanvas.menuScreen, "musicVolume"));
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(50, Phone.intField(MainCanvas.menuScreen, "musicVolume"));
    }
}
