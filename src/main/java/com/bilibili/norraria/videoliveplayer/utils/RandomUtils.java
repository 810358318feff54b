/*
 * nextSeededInt lazily creates one shared Random and reseeds it from the current time on every
 * 100th call. The range methods scale Math.random over max minus min and add min. randomIntInRange
 * truncates the result: min 2, max 5 and a draw of 0.9 give 4.7, then 4.
 */
package com.bilibili.norraria.videoliveplayer.utils;

import java.util.Random;

public class RandomUtils {

    private static Random random;

    private static int seedCounter;

    public static int nextSeededInt() {
        if (random == null) {
            random = new Random();
        }

        seedCounter++;
        if (seedCounter >= 100) {
            random.setSeed(System.currentTimeMillis());
            seedCounter = 0;
        }
        return random.nextInt();
    }

    public static double randomFloatInRange(float min, float max) {
        return min + (double) (Math.random() * (max - min));
    }


    public static int randomIntInRange(int min, int max) {
        return (int) ((double) min + (double) (Math.random() * (double) (max - min)));
    }

}
