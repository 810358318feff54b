/*
 * Returns a pseudo-random int in [0, i) from one shared Random, reseeded from the current time on
 * every 100th call. i must be positive or nextInt throws.
 */
package app.player;

import java.util.Random;

public class RandomUtils {

    private static int sCallCount = 0;
    private static Random sRandom;

    public static int nextRandom(int i) {
        if (sRandom == null) {
            sRandom = new Random();
        }
        sCallCount++;
        if (sCallCount >= 100) {
            sRandom.setSeed(System.currentTimeMillis());
            sCallCount = 0;
        }
        return sRandom.nextInt(i);
    }
}
