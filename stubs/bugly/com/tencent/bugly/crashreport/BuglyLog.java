package com.tencent.bugly.crashreport;

import android.util.Log;

/** Stand-in for the Bugly SDK's log, which its crash reports carry: here the app log. */
public final class BuglyLog {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
