/*
 * Stand-in for the Tinker hot-patch SDK (com.tencent.tinker), which no registry serves: its log,
 * written to the Android log.
 */
package com.tencent.tinker.lib.util;

import android.util.Log;

public class TinkerLog {

    private static String format(String format, Object... args) {
        return args == null || args.length == 0 ? format : String.format(format, args);
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }
}
