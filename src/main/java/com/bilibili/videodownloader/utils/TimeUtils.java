package com.bilibili.videodownloader.utils;

import android.os.SystemClock;

/**
 * The download code's clock: milliseconds that only move forward, for durations and rebalancing.
 */
public class TimeUtils {
    public static long now() {
        return SystemClock.elapsedRealtime();
    }
}
