package com.bilibili.lib.infoeyes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Whole minutes and days between two millisecond times, as InfoEyesHandler compares them, and the
 * time text that reported events carry.
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    static long diffMinutes(long from, long to) {
        return Math.abs(to - from) / 60000L;
    }

    static long diffDays(long from, long to) {
        return Math.abs(to - from) / 86400000L;
    }

    /**
     * The local time of a millisecond time, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String format4(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
