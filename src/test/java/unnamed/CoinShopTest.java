/*
 * Drives the main menu's coin shop with Phone's keys and taps and checks its list of virtual
 * goods. The goods are in ascending price order, the selection stops short of the end, and a tap
 * picks a row. Coins change only after notifyPaymentStatus reports a payment. The coins are also
 * checked to come back from the saved globals.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CoinShopTest {
    @Test
    public void goodsAreListedByPriceAndOnlyAPaidPurchaseAddsCoins() {
        Phone.startToMenu();
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        // Down and then fire from the first menu entry open menu state 2, the goods list.
        assertEquals(2, Phone.menuState());
        int count = MainCanvas.virtualGoods.length;
        for (int i = 1; i < count; i++) {
            // Prices are strings, so they are parsed and compared as numbers; equal prices may sit
            // next to each other.
            assertTrue("sorted by price", Integer.parseInt(MainCanvas.virtualGoods[i - 1].getPrice()) <= Integer.parseInt(MainCanvas.virtualGoods[i].getPrice()));
        }
        // count + 2 presses overshoot the end on purpose, so the assertion proves the selection
        // stops at count - 2.
        for (int i = 0; i < count + 2; i++) {
            Phone.key(Phone.DOWN);
        }
        assertEquals("the dearest good is not listed", count - 2, MainCanvas.paymentIndex);

        // Row pitch of the goods list is two board heights plus a third of the chain image, so
        // listTop + 1.5 steps is the middle of row 1.
        int step = (GameScreen.boardHeight << 1) + GameScreen.chainImageHeight / 3;
        GameData.coins = 100;
        Phone.tap(120, GameScreen.listTop + step + step / 2);
        assertEquals(1, MainCanvas.paymentIndex);
        Phone.tap(120, 300);
        Phone.key(Phone.FIRE);
        assertEquals("a tap below the list keeps the row, and fire buys it", 1, MainCanvas.paymentIndex);
        assertEquals("an unpaid purchase changes nothing", 100, GameData.coins);
        assertEquals(-1, MainCanvas.paymentAction);

        // A pending action is set by hand before status 0 is reported, which this test treats as a
        // paid purchase of the selected row.
        MainCanvas.paymentAction = 2;
        MainCanvas.canvas.notifyPaymentStatus(0);
        // The expected total is the 100 coins set above plus the quantity of good 1, the selected
        // row.
        int bought = 100 + Integer.parseInt(MainCanvas.virtualGoods[1].getQuantity());
        assertEquals(bought, GameData.coins);
        assertEquals(-1, MainCanvas.paymentAction);
        GameData.coins = 0;
        // The coins are cleared before the reload, so only the stored globals can bring the bought
        // amount back.
        SaveData.loadGlobals();
        assertEquals("the coins are saved", bought, GameData.coins);

        Phone.key(Phone.LEFT_SOFT);
        assertEquals(1, Phone.menuState());

        // the character shop's coin button opens the list after the hint panel
        MainCanvas.currentScreen = MainCanvas.menuScreen = new MenuScreen(MainCanvas.canvas, true, true);
        Phone.key(Phone.FIRE);
        assertEquals(2, Phone.menuState());
    }
}
