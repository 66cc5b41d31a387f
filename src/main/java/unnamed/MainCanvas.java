/*
 * Full-screen game canvas that runs the frame loop and routes painting, keys and pointers to the
 * active Screen, or to the virtual-good store while paused. It also feeds the store's payment and
 * focus callbacks back into game state. The constructor starts the loop thread, picks layout sizes
 * from the screen dimensions, loads text and saved globals, and opens LanguageScreen. initStore
 * creates the store once. Whatever sets paymentAction before opening a store dialog decides what
 * notifyPaymentStatus does when the payment ends. loseFocus and gainFocus flip paused, and that
 * flag switches every routing decision.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;

import store.sdk.api.LeaderboardEntry;
import store.sdk.api.PaymentListener;
import store.sdk.api.ScreenListener;
import store.sdk.api.VirtualGood;
import store.sdk.api.VirtualGoodStore;

final class MainCanvas extends GameCanvas implements PaymentListener, ScreenListener, Runnable {
    /**
     * run keeps looping only while this field refers to the thread running it.
     */
    private static Thread loopThread;
    static Screen currentScreen;
    private static MainCanvas instance;
    private static KeyHandler keyInput;
    public static long lastFrameTime;
    /**
     * The minimum time, in milliseconds, between two screen updates. It is also the elapsed time
     * passed to update.
     */
    private int frameInterval;
    private long frameCount;
    static MenuScreen menuScreen;
    static MapScreen levelScreen;
    static BattleScreen battleScreen;
    /**
     * Resource path prefixes chosen by the constructor for the larger layouts. They stay empty for
     * the smaller ones.
     */
    static String resourceFolder = "";
    static String altResourceFolder = "";
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    public static MainCanvas canvas = null;
    public static VirtualGoodStore store = null;
    public static boolean paused = false;
    public static VirtualGood[] virtualGoods = null;
    public static LeaderboardEntry[] leaderboardEntries = null;
    // Action to run once the current payment completes, -1 when none
    public static int paymentAction = -1;
    public static Vector wrappedLines;
    public static String[] leaderboardNames = null;
    public static String[] leaderboardNickNames = null;
    public static String[] leaderboardScoreTexts = null;
    private static String leaderboardText;
    public static int scrollOffset = 0;
    public static int maxScrollOffset = 0;
    public static int paymentIndex = 0;
    boolean needsRestore = false;
    public static Form topScoreForm = null;
    /**
     * While true, paint draws nothing. initStore and showStoreScreen set it, and both focus
     * callbacks clear it.
     */
    private static boolean paintSuspended = false;
    /**
     * wrapText gets the screen width minus listPadding << 2, which is 20 pixels.
     */
    private static int listPadding = 5;

    public MainCanvas() {
        super(false);
        super.setFullScreenMode(true);
        instance = this;
        (loopThread = new Thread(this)).start();
        lastFrameTime = 0L;
        frameInterval = 40;
        keyInput = new KeyHandler(this);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // The first matching branch wins, and heights are compared with <=. A 176x208 screen
        // misses the first branch (205) and takes the second. A 240x400 screen takes the mixed
        // 320/348/400 branch, not the xxl one, which is reached only for heights 401 to 435. A
        // width not listed here applies no layout at all.
        if (screenWidth == 176 && screenHeight <= 205) {
            resourceFolder = "";
            altResourceFolder = "";
            Text.applyScreenSize(176, 220);
            MapScreen.applyScreenSize(176, 220);
            BattleScreen.applyScreenSize(176, 204);
            ScreenMetrics.applyScreenSize(176, 208);
            Board.applyScreenSize(176, 220);
            PlayerData.applyScreenSize(176, 220);
            GameScreen.applyScreenSize(176, 220);
            ShopScreen.applyScreenSize(176, 220);
        } else if (screenWidth == 176 && screenHeight <= 210) {
            resourceFolder = "";
            altResourceFolder = "";
            Text.applyScreenSize(176, 220);
            MapScreen.applyScreenSize(176, 220);
            BattleScreen.applyScreenSize(176, 220);
            ScreenMetrics.applyScreenSize(176, 208);
            Board.applyScreenSize(176, 220);
            PlayerData.applyScreenSize(176, 220);
            GameScreen.applyScreenSize(176, 220);
            ShopScreen.applyScreenSize(176, 220);
        } else if (screenWidth == 176 && screenHeight <= 220) {
            resourceFolder = "";
            altResourceFolder = "";
            Text.applyScreenSize(176, 220);
            MapScreen.applyScreenSize(176, 220);
            BattleScreen.applyScreenSize(176, 220);
            ScreenMetrics.applyScreenSize(176, 220);
            Board.applyScreenSize(176, 220);
            PlayerData.applyScreenSize(176, 220);
            GameScreen.applyScreenSize(176, 220);
            ShopScreen.applyScreenSize(176, 220);
        } else if (screenWidth == 240 && screenHeight <= 320) {
            resourceFolder = "";
            altResourceFolder = "";
            Text.applyScreenSize(240, 320);
            MapScreen.applyScreenSize(240, 320);
            BattleScreen.applyScreenSize(240, 320);
            ScreenMetrics.applyScreenSize(240, 320);
            Board.applyScreenSize(240, 320);
            PlayerData.applyScreenSize(240, 320);
            GameScreen.applyScreenSize(240, 320);
            ShopScreen.applyScreenSize(240, 320);
        } else if (screenWidth == 240 && screenHeight <= 400) {
            resourceFolder = "";
            altResourceFolder = "";
            Text.applyScreenSize(240, 320);
            MapScreen.applyScreenSize(240, 348);
            BattleScreen.applyScreenSize(240, 400);
            ScreenMetrics.applyScreenSize(240, 320);
            Board.applyScreenSize(240, 320);
            PlayerData.applyScreenSize(240, 400);
            GameScreen.applyScreenSize(240, 400);
            ShopScreen.applyScreenSize(240, 320);
        } else if (screenWidth == 320 && screenHeight <= 245) {
            resourceFolder = "";
            altResourceFolder = "";
            Text.applyScreenSize(176, 220);
            GameScreen.applyScreenSize(320, 240);
            MapScreen.applyScreenSize(320, 240);
            BattleScreen.applyScreenSize(320, 240);
            ScreenMetrics.applyScreenSize(320, 240);
            Board.applyScreenSize(320, 240);
            PlayerData.applyScreenSize(176, 220);
            ShopScreen.applyScreenSize(176, 220);
        } else if (screenWidth == 240 && screenHeight <= 435) {
            resourceFolder = "/xxl_240x320";
            altResourceFolder = "/OTHERS/240x400";
            Text.applyScreenSize(240, 400);
            MapScreen.applyScreenSize(240, 400);
            BattleScreen.applyScreenSize(240, 400);
            ScreenMetrics.applyScreenSize(240, 400);
            Board.applyScreenSize(240, 400);
            PlayerData.applyScreenSize(240, 400);
            GameScreen.applyScreenSize(240, 400);
            ShopScreen.applyScreenSize(240, 400);
        } else if (screenWidth == 320 && screenHeight <= 480) {
            resourceFolder = "/xxl_320x480";
            altResourceFolder = "/OTHERS/320x480";
            Text.applyScreenSize(320, 480);
            MapScreen.applyScreenSize(320, 480);
            BattleScreen.applyScreenSize(320, 480);
            ScreenMetrics.applyScreenSize(320, 480);
            Board.applyScreenSize(320, 480);
            PlayerData.applyScreenSize(320, 480);
            GameScreen.applyScreenSize(320, 480);
            ShopScreen.applyScreenSize(320, 480);
        } else if (screenWidth == 360 && screenHeight <= 640) {
            Text.applyScreenSize(360, 640);
            MapScreen.applyScreenSize(360, 640);
            BattleScreen.applyScreenSize(360, 640);
            ScreenMetrics.applyScreenSize(360, 640);
            Board.applyScreenSize(360, 640);
            PlayerData.applyScreenSize(360, 640);
            GameScreen.applyScreenSize(360, 640);
            ShopScreen.applyScreenSize(360, 640);
        } else if (screenWidth == 480 && screenHeight <= 640) {
            resourceFolder = "/xxl_480x800";
            altResourceFolder = "/OTHERS/480x640";
            Text.applyScreenSize(480, 800);
            MapScreen.applyScreenSize(480, 640);
            BattleScreen.applyScreenSize(480, 640);
            ScreenMetrics.applyScreenSize(480, 640);
            Board.applyScreenSize(480, 640);
            PlayerData.applyScreenSize(480, 640);
            GameScreen.applyScreenSize(480, 640);
            ShopScreen.applyScreenSize(480, 640);
        } else if (screenWidth == 480 && screenHeight <= 800) {
            resourceFolder = "/xxl_480x800";
            altResourceFolder = "/OTHERS/480x800";
            Text.applyScreenSize(480, 800);
            MapScreen.applyScreenSize(480, 800);
            BattleScreen.applyScreenSize(480, 800);
            ScreenMetrics.applyScreenSize(480, 800);
            Board.applyScreenSize(480, 800);
            PlayerData.applyScreenSize(480, 800);
            GameScreen.applyScreenSize(480, 800);
            ShopScreen.applyScreenSize(480, 800);
        } else if (screenWidth == 480 && screenHeight <= 854) {
            resourceFolder = "/xxl_480x800";
            altResourceFolder = "/OTHERS/480x854";
            Text.applyScreenSize(480, 854);
            MapScreen.applyScreenSize(480, 854);
            BattleScreen.applyScreenSize(480, 854);
            ScreenMetrics.applyScreenSize(480, 854);
            Board.applyScreenSize(480, 854);
            PlayerData.applyScreenSize(480, 854);
            GameScreen.applyScreenSize(480, 854);
            ShopScreen.applyScreenSize(480, 854);
        }

        ShopScreen.initStaffs();
        ShopScreen.initSpells();
        Text.load();
        // The real device size replaces the 240x320 default from ScreenMetrics' static
        // initializer. gainFocus later uses it as the wrap width.
        ScreenMetrics.screenWidth = screenWidth;
        ScreenMetrics.screenHeight = screenHeight;
        SaveData.loadGlobals();
        currentScreen = new LanguageScreen(this);
        // canvas is assigned last. initStore registers it as the store's listener, so the store
        // can only be set up after this constructor has returned.
        canvas = this;
    }

    /**
     * Polls the clock without sleeping until frameInterval has passed since lastFrameTime. Then it
     * updates the screen with the nominal interval, not the measured one, and sleeps 35 ms. With
     * the default 40 ms, a frame that ends at time 0 sleeps until 35 and then spins until 40.
     */
    public final void run() {
        while (Thread.currentThread() == loopThread) {
            if (System.currentTimeMillis() - lastFrameTime >= frameInterval) {
                Thread.yield();
                if (currentScreen != null) {
                    currentScreen.update((long) frameInterval);
                }

                ++frameCount;
                lastFrameTime = System.currentTimeMillis();

                try {
                    Thread.sleep(35L);
                } catch (Exception e) {
                }
            }
        }
    }

    public final void paint(Graphics graphics) {
        if (paintSuspended) {
            return;
        }

        // paused is set in loseFocus, and painting then goes to the store instead of the screen.
        if (paused) {
            store.paint(graphics);
        } else if (currentScreen != null) {
            currentScreen.paint(graphics);
        }
    }

    /**
     * paused is sampled before forwarding, since KeyHandler hands keys to the store when paused;
     * such a key never also reaches the screen. Screens get no key code: onKeyPressed runs after
     * KeyHandler has updated its static key flags.
     */
    protected final void keyPressed(int keyCode) {
        boolean wasPaused = paused;
        keyInput.keyPressed(keyCode);
        if (wasPaused) {
            return;
        }

        if (currentScreen != null) {
            currentScreen.onKeyPressed();
        }
    }

    /**
     * onKeyReleased runs before KeyHandler clears the key, so the screen still sees the released key as
     * held.
     */
    protected final void keyReleased(int keyCode) {
        // Releases reach KeyHandler even while paused, so mask bits from a key held when the store
        // opened are still cleared.
        if (paused) {
            keyInput.keyReleased(keyCode);
        } else {
            if (currentScreen != null) {
                currentScreen.onKeyReleased();
            }

            keyInput.keyReleased(keyCode);
        }
    }

    /**
     * Drags are dropped while paused; the store gets no drag events.
     */
    protected final void pointerDragged(int x, int y) {
        if (paused) {
            return;
        }

        if (currentScreen != null) {
            currentScreen.onPointerDragged(x, y);
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (paused) {
            store.pointerPressed(x, y);
        } else if (currentScreen != null) {
            currentScreen.onPointerPressed(x, y);
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (paused) {
            store.pointerReleased(x, y);
        } else if (currentScreen != null) {
            currentScreen.onPointerReleased(x, y);
        }
    }

    protected final void showNotify() {
        // Resumes looping music, but only for the battle and menu screens: Game.gameMusic for
        // battle, sound 0 for the menu.
        if (currentScreen == battleScreen) {
            Game.sound.playSound(Game.gameMusic, -1);
        }
        if (currentScreen == menuScreen) {
            Game.sound.playSound(0, -1);
        }
    }

    protected final void hideNotify() {
        try {
            // Any exception is swallowed, including the one from a null currentScreen, so hiding
            // never fails.
            Game.sound.stopAll();
            currentScreen.onHide();
        } catch (Exception e) {
        }
    }

    protected final void sizeChanged(int width, int height) {
    }

    /**
     * Creates the store only on the first call. It maps the language code to a store language id
     * (de 2, it 3, es 4, fr 6, pt 8, en and anything else 1); for example, "fr" gives 6.
     * serviceRepaints then waits for a paint that draws nothing, because paintSuspended is set.
     */
    public static void initStore() {
        if (store != null) {
            return;
        }

        paintSuspended = true;
        Game midlet = Game.instance;
        String language = LanguageScreen.language;
        int languageId;
        if (language.compareTo("de") == 0) {
            languageId = 2;
        } else if (language.compareTo("en") != 0) {
            if (language.compareTo("es") == 0) {
                languageId = 4;
            } else if (language.compareTo("fr") == 0) {
                languageId = 6;
            } else if (language.compareTo("it") == 0) {
                languageId = 3;
            } else if (language.compareTo("pt") == 0) {
                languageId = 8;
            } else {
                languageId = 1;
            }
        } else {
            languageId = 1;
        }

        (store = VirtualGoodStore.create(midlet, languageId)).setScreenListener(canvas);
        store.setPaymentListener(canvas);
        store.start();
        canvas.repaint();
        canvas.serviceRepaints();
        // The store's user name replaces the default name.
        GameData.userName = store.getUserName();
    }

    /**
     * Status 2 discards the pending action, and any other status carries it out. Action 2 adds the
     * quantity of virtualGoods[paymentIndex] to the coins and saves. Action 1 resets the score and
     * leaves to the shop. Action 4 switches the map to battle mode. Action 3 revives the player
     * and repaints. The action is reset to -1 so a later status does not run it again.
     */
    public final void notifyPaymentStatus(int status) {
        System.out.println("MainCanvas: notifyPaymentStatus");
        System.out.println(new StringBuffer().append("notifyPaymentStatus : ").append(status).toString());
        if (status == 2) {
            paymentAction = -1;
        } else {
            if (paymentAction == 2) {
                int amount = Integer.valueOf(virtualGoods[paymentIndex].getQuantity());
                GameData.coins += amount;
                SaveData.saveGlobals();
            }

            if (paymentAction == 1) {
                PlayerData.resetScore();
                BattleScreen.leaveToShop();
            }

            if (paymentAction == 4) {
                MapScreen.mode = MapScreen.MODE_BATTLE;
                levelScreen.state = 1;
            }

            if (paymentAction == 3) {
                PlayerData.revive();
                battleScreen.state = 1;
                instance.repaint();
            }

            paymentAction = -1;
        }
    }

    /**
     * Sorts the store's goods by price, parsed as an int, in ascending order, using an exchange
     * over every (i, j) pair. Prices 3, 1, 2 end as 1, 2, 3. The last loop copies the sorted
     * result into virtualGoods, so the cheapest good is first and the most expensive last. A
     * non-numeric price throws NumberFormatException.
     */
    public static void sortVirtualGoods() {
        VirtualGood[] goods = store.getVirtualGoods();
        int length = goods.length;
        virtualGoods = new VirtualGood[length];
        if (virtualGoods.length == 0) {
            return;
        }

        for (int i = 0; i < length; i++) {
            for (int j = 0; j < length; j++) {
                if (Integer.parseInt(goods[i].getPrice()) < Integer.parseInt(goods[j].getPrice())) {
                    VirtualGood swap = goods[j];
                    goods[j] = goods[i];
                    goods[i] = swap;
                    virtualGoods[i] = goods[j];
                }
            }
        }

        for (int i = 0; i < length; i++) {
            virtualGoods[i] = goods[i];
        }
    }

    public static void showReviveDialog() {
        System.out.println("MainCanvas: REVIVE");
        sortVirtualGoods();
        paymentAction = 3;
        System.out.println("MainCanvas: showVirtualGoodPaymentDialog");
        // Offers the last, highest-priced good. At least one good must exist, or the index becomes
        // -1. paymentAction is already 3, so completing the payment revives the player.
        store.showVirtualGoodPaymentDialog(virtualGoods[virtualGoods.length - 1]);
    }

    public static void showTopScoreForm() {
        // Action 1 means a completed payment resets the score and goes to the shop.
        paymentAction = 1;
        topScoreForm = new Form(Game.texts.get("TOP_SCORE"));
        // The MIDP command types are BACK (2) and OK (4), both at priority 1.
        Command backCommand = new Command("Back", 2, 1);
        Command sendCommand = new Command("Send", 4, 1);
        LeaderboardEntry[] entries = store.getLeaderboards();
        // Only the first leaderboard entry's text is shown. With no leaderboards the form starts
        // at the name field.
        if (entries != null) {
            topScoreForm.append(entries[0].getText());
        }

        TextField nameField = new TextField("TEQUILA PLANET name", GameData.userName, 32, 0);
        // Shrinks the field to 15 characters, and MIDP truncates a longer userName to fit.
        // The constructor limit of 32 applies first, so a name longer than that throws.
        nameField.setMaxSize(15);
        topScoreForm.append(nameField);
        topScoreForm.addCommand(backCommand);
        topScoreForm.addCommand(sendCommand);
        TopScoreListener listener = new TopScoreListener(backCommand, sendCommand, nameField);
        topScoreForm.setCommandListener(listener);
        Display.getDisplay(Game.instance).setCurrent(topScoreForm);
    }

    // Splits text into lines narrower than maxWidth, breaking at spaces and newlines
    private static Vector wrapText(String text, int maxWidth, Font font) {
        char[] chars = text.toCharArray();
        Vector lines = new Vector();
        int length = chars.length;
        int lineStart = 0;
        int lastBreak = 0;

        // lastBreak remembers the last space at which the line still fit. When a space or newline
        // shows the line has grown too wide, the text up to lastBreak is emitted, and the next
        // line starts at that remembered space.
        for (int pos = 0; pos < length; pos++) {
            if (chars[pos] == ' ' || chars[pos] == '\n') {
                if (font.charsWidth(chars, lineStart, pos - lineStart) < maxWidth) {
                    if (chars[pos] == '\n') {
                        lines.addElement(new String(chars, lineStart, pos - lineStart));
                        lastBreak = lineStart = pos + 1;
                    } else {
                        lastBreak = pos;
                    }
                } else if (lastBreak != 0) {
                    lines.addElement(new String(chars, lineStart, lastBreak - lineStart));
                    if (chars[pos] == '\n') {
                        // Stepping back makes the loop see this newline again on the new line, so
                        // it still ends that line.
                        pos--;
                    }

                    lineStart = lastBreak;
                    lastBreak = pos + 1;
                } else {
                    lines.addElement(new String(chars, lineStart, pos - lineStart));
                    lastBreak = lineStart = pos + 1;
                }
            }
        }

        // The remainder either fits as one line or is split at lastBreak. If "ab cd" fits but "ab
        // cd ef" does not, this emits "ab cd" and "ef".
        if (lineStart < length) {
            if (font.charsWidth(chars, lineStart, chars.length - lineStart) < maxWidth) {
                lines.addElement(new String(chars, lineStart, length - lineStart));
            } else {
                lines.addElement(new String(chars, lineStart, lastBreak - lineStart));
                lines.addElement(new String(chars, lastBreak + 1, chars.length - lastBreak - 1));
            }
        }

        System.gc();
        return lines;
    }

    /**
     * Opens the store with painting suspended, as initStore does. The store must already exist.
     */
    public static void showStoreScreen() {
        paintSuspended = true;
        store.show();
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * The store hands control back. Clearing paused and the soft-key flags stops a soft key used
     * in the store from being seen as held by the screen. Each return refetches the leaderboard,
     * uses only entry 0, rewraps its text to the screen width minus 20, and resets scrolling.
     */
    public final void gainFocus() {
        System.out.println("gainFocus()");
        paused = false;
        paintSuspended = false;
        KeyHandler.leftSoftDown = false;
        KeyHandler.rightSoftDown = false;
        if ((leaderboardEntries = store.getLeaderboards()) != null) {
            leaderboardText = leaderboardEntries[0].getText();
            leaderboardNames = leaderboardEntries[0].getNames();
            leaderboardNickNames = leaderboardEntries[0].getNickNames();
            leaderboardScoreTexts = leaderboardEntries[0].getScores();
            System.out.println(new StringBuffer().append("strLeaderboardNickNames: ").append(leaderboardNickNames.length).toString());
            wrappedLines = wrapText(leaderboardText, ScreenMetrics.screenWidth - (listPadding << 2), Text.font);
        }

        scrollOffset = 0;
        // When needsRestore is set, it resumes the store, stops any audio flagged as playing, and
        // calls Game.resumeGame.
        if (needsRestore) {
            VirtualGoodStore.resume();
            if (Audio.playing) {
                Audio.playing = false;
                Game.sound.stopAll();
            }
            Game.resumeGame();
        }
    }

    public final void loseFocus() {
        System.out.println("loseFocus()");
        // Painting is re-enabled here because, while paused, paint forwards to the store.
        paused = true;
        paintSuspended = false;
    }
}
