package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Commands of the score submit form built by MainCanvas.showTopScoreForm. Both commands show the
 * canvas again; Send first takes the typed name and goes through the store's payment, whose
 * answer reaches MainCanvas.notifyPaymentStatus with paymentAction still 1.
 */
final class TopScoreListener implements CommandListener {
    private final Command backCommand;
    private final Command sendCommand;
    private final TextField nameField;

    TopScoreListener(Command backCommand, Command sendCommand, TextField nameField) {
        this.backCommand = backCommand;
        this.sendCommand = sendCommand;
        this.nameField = nameField;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == sendCommand) {
            GameData.userName = nameField.getString();
            Display.getDisplay(Game.instance).setCurrent(MainCanvas.canvas);
            // Like the revive, a score is paid with the dearest good, the last after sorting and
            // the one the coin shop never lists.
            MainCanvas.sortVirtualGoods();
            MainCanvas.store.showVirtualGoodPaymentDialog(MainCanvas.virtualGoods[MainCanvas.virtualGoods.length - 1]);
        } else if (command == backCommand) {
            Display.getDisplay(Game.instance).setCurrent(MainCanvas.canvas);
        }
    }
}
