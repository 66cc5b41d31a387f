package unnamed;

import java.util.Random;

/**
 * One random source for the whole game.
 */
public final class RandomGen {
    private static Random random = new Random(System.currentTimeMillis());

    public static int next() {
        return random.nextInt();
    }

    /**
     * Returns 0 to n - 1.
     */
    public static int nextInt(int n) {
        return random.nextInt(n);
    }

    /**
     * Returns -n to n, used for shaking.
     */
    public static int nextOffset(int n) {
        return random.nextInt((n << 1) + 1) - n;
    }
}
