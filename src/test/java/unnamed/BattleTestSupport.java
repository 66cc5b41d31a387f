package unnamed;

import java.lang.reflect.Field;

/**
 * Helpers for the battle tests: a battle launched as the level map launches it, a board laid out
 * by hand, and the battle screen's own fields.
 */
final class BattleTestSupport {
    static final int HEALTH = 0, SHIELD = 1, ATTACK = 2, MANA = 3, XP = 4, POWER = 5;

    private BattleTestSupport() {
    }

    /** A fresh profile fights the level, launched as the map does, past the loading panel. */
    static BattleScreen launch(int level) {
        Phone.startToMenu();
        Phone.waitFor("the menu", () -> Phone.intField(MainCanvas.menuScreen, "state") == 1);
        PlayerData.reset();
        return launchAgain(level);
    }

    /** Launches the level for the profile as it is, the cursor where a new game has it. */
    static BattleScreen launchAgain(int level) {
        set("cursorCol", 0);
        set("cursorRow", 1);
        GameScreen.heroSprite = null;
        Launcher.launch(level, Launcher.FROM_MAP, MainCanvas.canvas);
        BattleScreen battle = (BattleScreen) MainCanvas.currentScreen;
        Phone.waitFor("the battle images", () -> GameScreen.heroSprite != null && GameScreen.resourcesLoaded);
        Phone.paint();
        Phone.key(Phone.FIRE);
        Phone.waitFor("the board's first frames", () -> Phone.intField(battle, "frameCount") == 2);
        return battle;
    }

    /** A board with no line and no move: kind (column + 2 * row) % 6. */
    static void layBoard() {
        for (int col = 0; col < 8; col++) {
            for (int row = 1; row < 9; row++) {
                Board.grid[col][row] = (col + 2 * row) % 6;
            }
        }
    }

    /**
     * Lays the board with one line of kind to make: kind at columns 0 and 1 of row and at column
     * 2 of the row next (row + next), so swapping (2, row) and (2, row + next) lines up three.
     */
    static void layLine(int kind, int row, int next) {
        layBoard();
        Board.grid[0][row] = kind;
        Board.grid[1][row] = kind;
        Board.grid[2][row + next] = kind;
    }

    static int get(String name) {
        return Phone.intField(BattleScreen.class, name);
    }

    static boolean is(String name) {
        return ((Boolean) Phone.field(BattleScreen.class, name)).booleanValue();
    }

    static void set(String name, long value) {
        try {
            Field field = BattleScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            if (field.getType() == long.class) {
                field.setLong(null, value);
            } else {
                field.setInt(null, (int) value);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The turn timer runs out at the next frame. */
    static void runOutOfTime() {
        set("turnTimer", 0);
        set("lastSecond", 0);
    }

    /** The player's turn with nothing playing. */
    static boolean playersTurn() {
        return is("humanTurn") && Board.getState() == 0 && Opponent.getState() == 0 && PlayerData.getAnimState() == 0;
    }

    /** The sound SoundPlayer has playing, -1 for none. */
    static int playing() {
        return ((int[]) Phone.field(Game.sound, "playingIds"))[0];
    }
}
