/*
 * Holds game-wide state as static fields that other classes read and change directly: the language
 * choice, the player name taken from the store, the coin balance and several counters.
 */
package unnamed;

public final class GameData {
    public static String[] languageNames = new String[]{"English", "Deutsch", "Espa\u00f1ol", "Fran\u00e7ais", "Italiano", "Portugu\u00eas"};
    static int[] languageFlags = new int[]{0, 1, 0};
    static int languageIndex = 0;
    public static String userName = "player";
    public static int coins = 0;
    public static int extraCount = 0;
    public static int winStreak = 0;
    public static int submittedScore = 0;
}
