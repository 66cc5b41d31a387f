// Stand-in for the store's billing and leaderboard service, not the real SDK. It only carries
// what the game calls, so the game builds and runs without the service.
package store.sdk.api;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The store: coin packs for sale, one leaderboard and a plain screen of its own. Every payment
 * answers unpaid (status 2). While its screen is shown the host hands it paint, keys and taps,
 * and any key or tap hands the screen back through the ScreenListener.
 */
public final class VirtualGoodStore {
    private static final String USER_NAME = "player";
    private static final String CURRENCY = " EUR";
    private static final int UNPAID = 2;

    private final MIDlet midlet;
    private final VirtualGood[] goods;
    private final LeaderboardEntry[] leaderboards;
    private ScreenListener screenListener;
    private PaymentListener paymentListener;
    // True from show() until a key or tap hands the screen back
    private boolean shown;
    // A tap closes on release, and only when its press came while shown. The release of the tap
    // that opened the screen therefore does not close it again.
    private boolean pointerDown;

    private VirtualGoodStore(MIDlet midlet) {
        this.midlet = midlet;
        // Deliberately not in price order.
        goods = new VirtualGood[]{
            new VirtualGood("750", "3", CURRENCY),
            new VirtualGood("200", "1", CURRENCY),
            new VirtualGood("2500", "8", CURRENCY),
            new VirtualGood("450", "2", CURRENCY),
            new VirtualGood("1500", "5", CURRENCY)
        };
        leaderboards = new LeaderboardEntry[]{
            new LeaderboardEntry("Weekly top ten. Win a battle and send your score to climb the table.",
                new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"},
                new String[]{"Zora", "Kestrel", "Mirabel", "Tomasz", "Ingrid", "Olek", USER_NAME,
                    "Henrike", "Bruno", "Asha"},
                new String[]{"48200", "41350", "36900", "30075", "27440", "22810", "19500",
                    "15230", "11040", "8600"})
        };
    }

    /**
     * languageId is accepted and ignored: the stand-in speaks English only.
     */
    public static VirtualGoodStore create(MIDlet midlet, int languageId) {
        return new VirtualGoodStore(midlet);
    }

    public void setScreenListener(ScreenListener listener) {
        screenListener = listener;
    }

    public void setPaymentListener(PaymentListener listener) {
        paymentListener = listener;
    }

    /**
     * Nothing to log in to, so the screen is handed back at once.
     */
    public void start() {
        screenListener.gainFocus();
    }

    public String getUserName() {
        return USER_NAME;
    }

    /**
     * A new array each call, since callers reorder the array they get. The goods are the same
     * objects every time.
     */
    public VirtualGood[] getVirtualGoods() {
        VirtualGood[] copy = new VirtualGood[goods.length];
        System.arraycopy(goods, 0, copy, 0, goods.length);
        return copy;
    }

    public LeaderboardEntry[] getLeaderboards() {
        return leaderboards;
    }

    /**
     * No payment can be made here: the answer is always unpaid, given before this returns.
     */
    public void showVirtualGoodPaymentDialog(VirtualGood good) {
        paymentListener.notifyPaymentStatus(UNPAID);
    }

    /**
     * Takes the screen; paint, keyPressed and the pointer calls apply until it is handed back.
     */
    public void show() {
        shown = true;
        pointerDown = false;
        screenListener.loseFocus();
    }

    /**
     * Title, the first leaderboard's rows (rank, nick, score) and "press any key", white on black
     * over the clip area.
     */
    public void paint(Graphics g) {
        if (!shown) {
            return;
        }

        int right = g.getClipX() + g.getClipWidth() - 4;
        g.setColor(0x000000);
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        Font font = Font.getDefaultFont();
        g.setFont(font);
        g.setColor(0xffffff);
        int lineHeight = font.getHeight();
        int y = 4;
        g.drawString("TOP SCORES", 4, y, Graphics.TOP | Graphics.LEFT);
        y += lineHeight << 1;

        LeaderboardEntry entry = leaderboards[0];
        String[] names = entry.getNames();
        String[] nickNames = entry.getNickNames();
        String[] scores = entry.getScores();
        for (int i = 0; i < names.length; i++) {
            g.drawString(names[i] + ". " + nickNames[i], 4, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(scores[i], right, y, Graphics.TOP | Graphics.RIGHT);
            y += lineHeight;
        }

        y += lineHeight;
        g.drawString("press any key", 4, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Any store key code (64 to 70, or -1) hands the screen back.
     */
    public void keyPressed(int storeKeyCode) {
        if (shown) {
            hide();
        }
    }

    public void pointerPressed(int x, int y) {
        if (shown) {
            pointerDown = true;
        }
    }

    public void pointerReleased(int x, int y) {
        if (shown && pointerDown) {
            hide();
        }
    }

    /**
     * Nothing is held while the game is away, so there is nothing to restore.
     */
    public static void resume() {
    }

    /**
     * Ends the MIDlet. MicroEmulator 2.0.4 does not call destroyApp after notifyDestroyed.
     */
    public void exit() {
        midlet.notifyDestroyed();
    }

    private void hide() {
        shown = false;
        pointerDown = false;
        screenListener.gainFocus();
    }
}
