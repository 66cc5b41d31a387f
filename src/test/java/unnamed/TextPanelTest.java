/*
 * Opens the instructions from the menu (state 4) and checks that hintScroll moves one line per key
 * and per drag of at least a line, then checks that the about panel shows its own text; LEFT_SOFT
 * returns to state 1 each time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextPanelTest {
    private static int scroll() {
        return Phone.intField(GameScreen.class, "hintScroll");
    }

    @Test
    public void instructionsScrollWithKeysAndDragsAndAboutShowsItsText() {
        Phone.startToMenu();
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals(4, Phone.menuState());
        assertTrue("the instructions are longer than the panel", GameScreen.getHintLineCount() > 12);
        Phone.paint();
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        assertEquals(2, scroll());
        Phone.key(Phone.UP);
        assertEquals(1, scroll());

        // From the press at y 250, moving to 245 is too short, moving to 230 scrolls one line, and
        // moving back to 250 undoes it.
        MainCanvas.canvas.pointerPressed(120, 250);
        Phone.drag(120, 245);
        assertEquals("a drag shorter than a line does not scroll", 1, scroll());
        Phone.drag(120, 230);
        assertEquals("a finger moving up scrolls down", 2, scroll());
        Phone.drag(120, 250);
        assertEquals(1, scroll());
        MainCanvas.canvas.pointerReleased(120, 250);

        Phone.key(Phone.LEFT_SOFT);
        assertEquals(1, Phone.menuState());
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals(5, Phone.menuState());
        // Only the first 8 characters are compared, so a wrapped first line still matches.
        assertEquals(Game.texts.get("ABOUT").substring(0, 8), ((String) ((java.util.Vector) Phone.field(GameScreen.class, "hintLines")).elementAt(0)).substring(0, 8));
        assertTrue("and shows it", Phone.ink(Phone.paint(), 0, GameScreen.listTop, 240, 200));
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(1, Phone.menuState());
    }
}
