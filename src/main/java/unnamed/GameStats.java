package unnamed;

/**
 * Counts of the player's games.
 */
public final class GameStats {
    public static int getGamesPlayed() {
        return PlayerData.progress;
    }
}
