package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's start-up entry (no analytics service is rebuilt here): it takes
 * the channel, the SDK log switch (field a) and the application, and only logs that it started.
 */
public final class BiliUmeng {
    /** The SDK's own logging. */
    public static boolean a = true;

    private static String channel;

    private BiliUmeng() {
    }

    /** The channel the events are counted under. */
    public static void a(String channel) {
        BiliUmeng.channel = channel;
    }

    public static void a(Context context) {
        if (a) {
            Log.i("BiliUmeng", "analytics started for " + context.getPackageName() + ", channel " + channel);
        }
    }
}
