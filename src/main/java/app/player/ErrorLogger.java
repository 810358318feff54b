/*
 * Routes caught exceptions. In debug builds each entry point rethrows the cause wrapped in a
 * RuntimeException. Otherwise the three-argument forms write an error-level log line, and the
 * single-argument form forwards to the crash reporter.
 */
package app.player;

import android.text.TextUtils;

import tv.danmaku.android.log.BLog;

public class ErrorLogger {

    /**
     * 以Error级别记录捕获的异常，debug版直接抛出
     */
    public static void logError(String tag, String message, Throwable throwable) {
        // The rethrow comes before logging, so debug builds never reach the log call.
        if (AppDebug.isDebug()) {
            throw new RuntimeException(throwable);
        }
        try {
            // An empty tag falls back to catch_tag, and failures inside the logger itself are
            // ignored.
            BLog.e(TextUtils.isEmpty(tag) ? "catch_tag" : tag, "catch:error " + message, throwable);
        } catch (Throwable e1) {
        }
    }

    public static void logError(String message, Throwable throwable) {
        logError("", message, throwable);
    }

    public static void logError(Object object, String message, Throwable throwable) {
        // Uses the caller's simple class name as the tag; a null object gives an empty tag and so
        // ends up as catch_tag.
        logError((object == null) ? "" : object.getClass().getSimpleName(), message, throwable);
    }

    /**
     * debug版直接抛出异常，否则上报
     *
     * @param throwable error
     */
    public static void logError(Throwable throwable) {
        if (AppDebug.isDebug()) {
            throw new RuntimeException(throwable);
        }
        CrashReporter.INSTANCE.reportException(throwable);
    }
}
