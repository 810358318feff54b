/*
 * logDebug routes to log at error priority with a fixed tag; log discards everything and returns
 * -1.
 */
package com.bilibili.lib.infoeyes;

import android.util.Log;

class DebugLog {
    public static int logDebug(String message, Throwable throwable) {
        return log(Log.ERROR, "DebugTrace", message, throwable);
    }

    protected static int log(int priority, String tag, String message, Throwable throwable) {
        return -1;
    }
}
