package com.bilibili.norraria.videoliveplayer.ui.live;

/** A count of seconds split into clock parts: 3725 s is 1 h, 2 min and 5 s. */
public final class DurationFormatter {
    private DurationFormatter() {
    }

    public static long hoursOf(long seconds) {
        return seconds / 3600;
    }

    public static long minutesOf(long seconds) {
        return seconds % 3600 / 60;
    }

    public static long secondsOf(long seconds) {
        return seconds % 60;
    }
}
