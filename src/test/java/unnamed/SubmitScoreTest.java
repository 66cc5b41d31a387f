/*
 * Checks the top-score name form: it opens from a battle in its score state, caps names at 15
 * characters, stores the sent name and returns to the canvas, and only a paid status moves on to
 * the shop. The form's commands are fired by calling Displayable's private getCommandListener and
 * getCommands through reflection and passing the command straight to the listener, as a press of
 * that command would.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class SubmitScoreTest {
    private static Form openForm() {
        MainCanvas.showTopScoreForm();
        Phone.waitFor("the form", () -> Display.getDisplay(Game.instance).getCurrent() == MainCanvas.topScoreForm);
        return MainCanvas.topScoreForm;
    }

    private static TextField nameField(Form form) {
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof TextField) {
                return (TextField) form.get(i);
            }
        }
        throw new AssertionError("no name field");
    }

    /**
     * Calls commandAction directly with the command whose label matches, skipping any user input.
     */
    private static void command(Form form, String label) throws Exception {
        Method method = Displayable.class.getDeclaredMethod("getCommandListener");
        method.setAccessible(true);
        CommandListener listener = (CommandListener) method.invoke(form);
        listener.commandAction(find(form, label), form);
    }

    /**
     * Labels must match exactly; with no match the test fails with an AssertionError naming the
     * label.
     */
    private static Command find(Form form, String label) throws Exception {
        Method method = Displayable.class.getDeclaredMethod("getCommands");
        method.setAccessible(true);
        java.util.Vector commands = (java.util.Vector) method.invoke(form);
        for (int i = 0; i < commands.size(); i++) {
            if (((Command) commands.elementAt(i)).getLabel().equals(label)) {
                return (Command) commands.elementAt(i);
            }
        }
        throw new AssertionError("no " + label);
    }

    @Test
    public void sendTakesTheNameAndOnlyAPaidSubmissionLeavesForTheShop() throws Exception {
        Phone.startToMenu();
        PlayerData.reset();
        Launcher.launch(1, Launcher.FROM_MAP, MainCanvas.canvas);
        BattleScreen battle = (BattleScreen) MainCanvas.currentScreen;
        // Puts the battle straight into state 9 instead of playing it out.
        battle.state = 9;

        // hidden in the score dialog, as when the form shows, the canvas keeps no soft key held
        MainCanvas.canvas.hideNotify();
        MainCanvas.canvas.keyReleased(Phone.RIGHT_SOFT);
        assertNull("a later key release does not open the form", MainCanvas.topScoreForm);

        // A 22-character name is set first, so the 15-character limit is checked against a longer
        // stored name.
        GameData.userName = "a name of twenty chars";
        Form form = openForm();
        assertEquals(15, nameField(form).getMaxSize());
        nameField(form).setString("ALICE");
        command(form, "Send");
        assertEquals("ALICE", GameData.userName);
        Phone.waitFor("the canvas again", () -> Display.getDisplay(Game.instance).getCurrent() == MainCanvas.canvas);
        // Sending without payment leaves paymentAction at -1 and the battle on screen.
        assertEquals("unpaid: nothing more happens", -1, MainCanvas.paymentAction);
        assertSame(battle, MainCanvas.currentScreen);

        form = openForm();
        command(form, "Back");
        Phone.waitFor("the canvas again", () -> Display.getDisplay(Game.instance).getCurrent() == MainCanvas.canvas);
        assertSame(battle, MainCanvas.currentScreen);

        openForm();
        // VirtualGoodStore here only ever reports 2, so the paid outcome is given by calling
        // notifyPaymentStatus with 0 directly.
        MainCanvas.canvas.notifyPaymentStatus(0);
        assertTrue("a paid submission leaves for the shop", MainCanvas.currentScreen instanceof ShopScreen);
        assertEquals(-1, MainCanvas.paymentAction);
    }
}
