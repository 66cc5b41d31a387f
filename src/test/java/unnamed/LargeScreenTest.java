package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 1 on a 480x800 phone: the game starts with the image folders made for that size.
 */
public class LargeScreenTest {
    @Test
    public void aLargeScreenTakesItsImagesFromTheLargeFolders() {
        Phone.start(480, 800);
        assertTrue(MainCanvas.currentScreen instanceof LanguageScreen);
        assertEquals("/xxl_480x800", MainCanvas.resourceFolder);
        assertEquals("/OTHERS/480x800", MainCanvas.altResourceFolder);
    }
}
