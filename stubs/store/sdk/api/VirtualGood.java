// Stand-in for the store's billing and leaderboard service, not the real SDK. It only carries
// what the game calls, so the game builds and runs without the service.
package store.sdk.api;

/**
 * One coin pack on sale. Quantity and price are decimal Strings, so callers parse them.
 */
public final class VirtualGood {
    private final String quantity;
    private final String price;
    private final String currency;

    VirtualGood(String quantity, String price, String currency) {
        this.quantity = quantity;
        this.price = price;
        this.currency = currency;
    }

    /**
     * Coins the pack gives, e.g. "500".
     */
    public String getQuantity() {
        return quantity;
    }

    /**
     * Price in whole currency units, e.g. "3".
     */
    public String getPrice() {
        return price;
    }

    /**
     * Written straight after the price, so it starts with a space: " EUR".
     */
    public String getCurrency() {
        return currency;
    }
}
