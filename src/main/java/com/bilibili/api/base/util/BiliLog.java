/*
 * Gates Android logging on a minimum level read from AppDebug.logLevel, returning 0 for suppressed
 * messages and Log's result otherwise.
 */
package com.bilibili.api.base.util;

import android.util.Log;

import app.player.AppDebug;

import java.util.Locale;

@Deprecated
public class BiliLog {

    /**
     * Android levels rise from VERBOSE to ERROR, so with logLevel at Log.WARN, warn and error pass
     * while info, debug and verbose are dropped.
     */
    public static boolean isLoggable(int level) {
        return level >= AppDebug.logLevel;
    }

    public static int logError(String tag, String msg) {
        return isLoggable(Log.ERROR) ? Log.e(tag, msg) : 0;
    }

    /**
     * A Throwable third argument selects this overload over the varargs one, since Java prefers
     * fixed arity.
     */
    public static int logError(String tag, String msg, Throwable thr) {
        return isLoggable(Log.ERROR) ? Log.e(tag, msg, thr) : 0;
    }

    /**
     * Formatting with Locale.US happens only when the level passes, so suppressed calls skip its
     * cost, and number formats do not follow the device locale.
     */
    public static int logError(String tag, String msg, Object... args) {
        return isLoggable(Log.ERROR) ? Log.e(tag, String.format(Locale.US, msg, args)) : 0;
    }

    public static int logInfo(String tag, String msg) {
        return isLoggable(Log.INFO) ? Log.i(tag, msg) : 0;
    }

    public static int logWarn(String tag, String msg) {
        return isLoggable(Log.WARN) ? Log.w(tag, msg) : 0;
    }

    public static int logWarn(String tag, String msg, Throwable thr) {
        return isLoggable(Log.WARN) ? Log.w(tag, msg, thr) : 0;
    }

    public static int logWarn(String tag, String msg, Object... args) {
        return isLoggable(Log.WARN) ? Log.w(tag, String.format(Locale.US, msg, args)) : 0;
    }

    public static int logDebug(String tag, String msg) {
        return isLoggable(Log.DEBUG) ? Log.d(tag, msg) : 0;
    }

    public static int logDebug(String tag, String msg, Object... args) {
        return isLoggable(Log.DEBUG) ? Log.d(tag, String.format(Locale.US, msg, args)) : 0;
    }

    public static int logVerbose(String tag, String msg, Object... args) {
        return isLoggable(Log.VERBOSE) ? Log.v(tag, String.format(Locale.US, msg, args)) : 0;
    }
}
