// Stand-in for the store's billing and leaderboard service, not the real SDK. It only carries
// what the game calls, so the game builds and runs without the service.
package store.sdk.api;

/**
 * Told how a payment started through VirtualGoodStore ended.
 */
public interface PaymentListener {
    /**
     * status 2 means unpaid; the stand-in never sends any other value.
     */
    void notifyPaymentStatus(int status);
}
