/*
 * Passes info, warning and error messages straight to BLog's i, w and e calls with the same tag
 * and text.
 */
package com.bilibili.lib.mod;

import android.support.annotation.NonNull;

import tv.danmaku.android.log.BLog;

public class ModLog {

    public static void info(@NonNull String tag, @NonNull String msg) {
        BLog.i(tag, msg);
    }

    public static void warn(@NonNull String tag, @NonNull String msg) {
        BLog.w(tag, msg);
    }

    public static void error(@NonNull String tag, @NonNull String msg) {
        BLog.e(tag, msg);
    }

}
