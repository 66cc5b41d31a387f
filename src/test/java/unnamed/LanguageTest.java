/*
 * Walks the language list with keys. Up from the first entry wraps to index 5, and two downs then
 * reach German. Fire picks it and shows the splash in the same screen. A second fire opens the
 * menu, starts the store and loads German texts, where a missing key gives null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LanguageTest {
    @Test
    public void keysPickGermanAndFireEndsTheSplash() {
        Phone.start();
        Screen list = MainCanvas.currentScreen;
        Phone.key(Phone.UP);
        assertEquals("up from the first entry wraps to the last", 5, Phone.intField(list, "selectedIndex"));
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals("/lang/de/text.txt", TextResources.resourcePath);
        assertSame("the splash is shown", list, MainCanvas.currentScreen);
        Phone.key(Phone.FIRE);
        assertTrue(MainCanvas.currentScreen instanceof MenuScreen);
        assertNotNull("the store is started", MainCanvas.store);
        assertTrue(Game.texts.get("MAIN_MENU").startsWith("HAUPT"));
        assertNull("a text the file lacks", Game.texts.get("NO_SUCH_TEXT"));
    }
}
