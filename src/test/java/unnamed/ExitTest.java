/*
 * Checks that the menu's right soft key sets exitRequested and that the emulator's current MIDlet
 * then stops being Game.instance.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void theRightSoftKeyInTheMenuEndsTheMidletThroughTheStore() {
        Phone.startToMenu();
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(MainCanvas.menuScreen.exitRequested);
        Phone.waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != Game.instance);
    }
}
