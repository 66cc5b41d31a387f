// Stand-in for the store's billing and leaderboard service, not the real SDK. It only carries
// what the game calls, so the game builds and runs without the service.
package store.sdk.api;

/**
 * One leaderboard: a message and three parallel columns. Row i is names[i] (the rank, "1", "2",
 * ...), nickNames[i] (the player's nick) and scores[i] (the score as text).
 */
public final class LeaderboardEntry {
    private final String text;
    private final String[] names;
    private final String[] nickNames;
    private final String[] scores;

    LeaderboardEntry(String text, String[] names, String[] nickNames, String[] scores) {
        this.text = text;
        this.names = names;
        this.nickNames = nickNames;
        this.scores = scores;
    }

    public String getText() {
        return text;
    }

    public String[] getNames() {
        return names;
    }

    public String[] getNickNames() {
        return nickNames;
    }

    public String[] getScores() {
        return scores;
    }
}
