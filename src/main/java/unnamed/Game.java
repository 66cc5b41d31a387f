package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet and the start of the game. It makes the texts, the text box and the sound player,
 * creates MainCanvas and shows it.
 */
public final class Game extends MIDlet {
    public static Game instance;
    static TextResources texts;
    static TextBox textBox;
    static SoundPlayer sound;
    // Sound 0 is the menu music
    static final int gameMusic = 1;
    static final int winSound = 2;
    static final int loseSound = 3;
    private static final String[] SOUNDS = {"/menu.mid", "/game.mid", "/win.mid", "/lose.mid"};
    private static MainCanvas canvas;
    private boolean inGame = false;

    public Game() {
        instance = this;
    }

    /**
     * The texts must exist before MainCanvas, whose construction reads them through ShopScreen.
     * A second call, after a pause, only shows the canvas again.
     */
    protected final void startApp() {
        if (canvas == null) {
            texts = new TextResources();
            textBox = new TextBox();
            sound = new SoundPlayer(1);
            // Every sound is MIDI (MIME index 0) on the single channel (even data bytes).
            sound.loadSounds(SOUNDS, new byte[SOUNDS.length], new byte[SOUNDS.length]);
            canvas = new MainCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        sound.stopAll();
    }

    final void setInGame(boolean inGame) {
        this.inGame = inGame;
    }

    /**
     * Shows the canvas again after the store gave focus back.
     */
    static void resumeGame() {
        Display.getDisplay(instance).setCurrent(canvas);
    }
}
