/*
 * Sends router warnings to the Android log under the tag Router; logWarning is another name for
 * warn.
 */
package com.bilibili.lib.router;

import android.util.Log;

class RouterLog {

    public static void warn(String text) {
        Log.w("Router", text);
    }

    public static void warn(String text, Throwable e) {
        Log.w("Router", text, e);
    }

    public static void logWarning(String text) {
        warn(text);
    }
}
