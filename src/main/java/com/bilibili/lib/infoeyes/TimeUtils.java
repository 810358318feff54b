package com.bilibili.lib.infoeyes;

/**
 * Whole minutes and days between two millisecond times, as InfoEyesHandler compares them.
 */
final class TimeUtils {
    private TimeUtils() {
    }

    static long diffMinutes(long from, long to) {
        return Math.abs(to - from) / 60000L;
    }

    static long diffDays(long from, long to) {
        return Math.abs(to - from) / 86400000L;
    }
}
