/*
 * Taps the fourth language row, placed from the list's own firstLineY and lineHeight after a
 * paint. Checks that French is chosen and that the splash ends without a key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTapTest {
    @Test
    public void aTapPicksALanguageAndTheSplashEndsByItself() {
        Phone.start();
        Screen list = MainCanvas.currentScreen;
        Phone.paint();
        int top = Phone.intField(list, "firstLineY");
        int line = Phone.intField(list, "lineHeight");
        Phone.tap(120, top + 3 * line + line / 2);
        assertEquals("/lang/fr/text.txt", TextResources.resourcePath);
        Phone.waitFor("the menu after 3 s", () -> MainCanvas.currentScreen instanceof MenuScreen);
    }
}
