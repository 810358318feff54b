/*
 * Draws ints in [0, bound) from one shared Random created on first use. bound must be positive or
 * nextInt throws.
 */
package app.player;

import java.util.Random;

final class RandomUtil {

    private static Random random;

    public static int nextRandom(int bound) {
        if (random == null) {
            random = new Random();
        }
        return random.nextInt(bound);
    }

}
