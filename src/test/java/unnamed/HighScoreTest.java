/*
 * Opens the menu's third entry, whose store screen pauses the canvas until fire hands back the
 * leaderboard table. The test then checks how far the table scrolls, whether the player's row is
 * highlighted and where a long nickname is clipped. The pixel checks paint the screen with
 * Phone.paint and look for the highlight colour or the font's white.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HighScoreTest {
    /**
     * Scans one pixel column, 12 pixels inside the left edge of the centred panel, over the full
     * 320-pixel height. Any pixel of the highlight colour, ignoring alpha, counts as a highlighted
     * row.
     */
    private static boolean highlighted() {
        Image image = Phone.paint();
        int[] column = new int[320];
        image.getRGB(column, 0, 1, (240 - GameScreen.panelWidth) / 2 + 12, 0, 1, 320);
        for (int i = 0; i < 320; i++) {
            if ((column[i] & 0xffffff) == 0xff7f01) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theStoreScreenHandsBackTheTableWhichScrollsAndMarksThePlayer() {
        Phone.startToMenu();
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertTrue("the store's own screen has focus", MainCanvas.paused);
        assertEquals(3, Phone.menuState());
        Phone.key(Phone.FIRE);
        assertFalse(MainCanvas.paused);
        assertNotNull("the first leaderboard is read", MainCanvas.leaderboardNames);
        assertTrue(MainCanvas.wrappedLines.size() > 1);

        GameData.userName = "player";
        assertTrue("the player's own row is highlighted", highlighted());
        // The bound can be negative when the table fits, so the expected offset is clamped at 0.
        // Two presses beyond the bound show that down stops there.
        int bound = MainCanvas.maxScrollOffset;
        for (int i = 0; i < bound + 2; i++) {
            Phone.key(Phone.DOWN);
        }
        assertEquals("down stops at the last row", Math.max(bound, 0), MainCanvas.scrollOffset);
        for (int i = 0; i < bound + 2; i++) {
            Phone.key(Phone.UP);
        }
        assertEquals(0, MainCanvas.scrollOffset);
        GameData.userName = "nobody";
        assertFalse(highlighted());

        MainCanvas.leaderboardNickNames[0] = "abcdefghijklmnopqrstuvwxyz";
        int x = (240 - GameScreen.panelWidth) / 2 + 10;
        // nameEnd is the panel's inner right edge less the first score's width and a 5-pixel gap.
        // With the 26-letter name, ink must show in the 5-pixel strip 8 pixels before it, and none
        // from it onward.
        int nameEnd = x + GameScreen.panelWidth - 20 - Text.stringWidth(MainCanvas.leaderboardScoreTexts[0], 0) - 5;
        // The top of the first table row lies below the board and two text lines plus the wrapped
        // lines, with 4 more pixels.
        int firstRow = GameScreen.listTop + GameScreen.boardHeight + (2 + MainCanvas.wrappedLines.size()) * Text.lineHeight + 4;
        Image table = Phone.paint();
        assertTrue("a long name runs on up to the gap before its score", Phone.ink(table, nameEnd - 8, firstRow, 5, Text.lineHeight));
        assertFalse("and no further", Phone.ink(table, nameEnd, firstRow, 5, Text.lineHeight));

        Phone.key(Phone.LEFT_SOFT);
        assertEquals(1, Phone.menuState());
    }
}
