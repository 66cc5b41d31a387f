/*
 * Starts the MIDlet at 240x320 and checks that the canvas takes the display full screen with the
 * language list, whose languageCount is read after a paint.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletShowsTheLanguageListFullScreen() {
        Phone.start();
        // The display change does not happen at once, so the test waits for it before asserting.
        Phone.waitFor("the canvas shown", () -> Display.getDisplay(Game.instance).getCurrent() == MainCanvas.canvas);
        assertTrue(MainCanvas.currentScreen instanceof LanguageScreen);
        assertEquals(240, MainCanvas.canvas.getWidth());
        assertEquals(320, MainCanvas.canvas.getHeight());
        Phone.paint();
        assertEquals(6, Phone.intField(MainCanvas.currentScreen, "languageCount"));
    }
}
