package com.bilibili.commons;

import java.util.Random;

/**
 * Random numbers in a range.
 */
public final class RandomUtils {
    private static final Random RANDOM = new Random();

    private RandomUtils() {
    }

    /** From start (inclusive) to end (exclusive). */
    public static int nextInt(int start, int end) {
        if (start == end) {
            return start;
        }
        return start + RANDOM.nextInt(end - start);
    }

    public static float nextFloat(float start, float end) {
        if (start == end) {
            return start;
        }
        return start + (end - start) * RANDOM.nextFloat();
    }
}
