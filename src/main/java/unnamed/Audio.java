package unnamed;

/**
 * Music state shared by the screens: enabled follows the menu's music switch, playing marks music
 * that must be stopped before the game resumes.
 */
public final class Audio {
    public static boolean enabled = true;
    public static boolean playing = false;

    public static void stop() {
        Game.sound.stopAll();
    }
}
