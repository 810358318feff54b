/*
 * Hands out random ints from one lazily created static Random, which is reseeded with the current
 * time on every hundredth call.
 */
package app.player;

import java.util.Random;

public class SafeRandom {
    private static Random random;
    private static int callCount = 0;

    public static int nextRandomInt(int range) {
        if (random == null) {
            random = new Random();
        }

        callCount++;
        // reseed every 100 calls
        if (callCount >= 100) {
            random.setSeed(System.currentTimeMillis());
            callCount = 0;
        }
        // range must be positive, since Random.nextInt throws IllegalArgumentException otherwise.
        return random.nextInt(range);
    }

}
