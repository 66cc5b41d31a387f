// Stand-in for the store's billing and leaderboard service, not the real SDK. It only carries
// what the game calls, so the game builds and runs without the service.
package store.sdk.api;

/**
 * Told when the store takes the screen (loseFocus) and when it hands it back (gainFocus).
 */
public interface ScreenListener {
    void gainFocus();

    void loseFocus();
}
