/*
 * Static log front end that filters messages by a minimum Android priority and forwards the ones
 * that pass to a pluggable LogSink. Nothing is logged until a sink is set. Exceptions go to
 * ErrorReporter2 instead of the sink, under the same sink and WARN-level conditions.
 */
package app.player;

import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Locale;

public class DownloadLog {
    /**
     * Minimum priority: with the default INFO, verbose and debug calls are dropped, while info,
     * warn and error pass.
     */
    private static int logLevel = Log.INFO;

    @Nullable
    private static LogSink callback;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setLogSink(LogSink sink, boolean isDebug) {
        callback = sink;
        // A false flag keeps the current level rather than resetting it to INFO.
        if (isDebug) {
            logLevel = Log.DEBUG;
        }
    }

    public static void logException(Throwable t) {
        // Reporting also requires a sink, even though the sink itself is not called.
        if ((callback != null) && (logLevel <= Log.WARN) && t != null) {
            ErrorReporter2.report(t);
        }
    }

    public static void infoFormat(String tag, String format, Object... args) {
        if (callback != null && logLevel <= Log.INFO) {
            // Locale.US keeps number formatting independent of the device locale.
            callback.log(Log.INFO, tag, String.format(Locale.US, format, args));
        }
    }

    public static void warnFormat(String tag, String format, Object... args) {
        if (callback != null && logLevel <= Log.WARN) {
            callback.log(Log.WARN, tag, String.format(Locale.US, format, args));
        }
    }

    public static void errorFormat(String tag, String format, Object... args) {
        if (callback != null && logLevel <= Log.ERROR) {
            callback.log(Log.ERROR, tag, String.format(Locale.US, format, args));
        }
    }

    public static void verbose(String tag, String msg) {
        if (callback != null && logLevel <= Log.VERBOSE) {
            callback.log(Log.VERBOSE, tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (callback != null && logLevel <= Log.DEBUG) {
            callback.log(Log.DEBUG, tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (callback != null && logLevel <= Log.INFO) {
            callback.log(Log.INFO, tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (callback != null && logLevel <= Log.WARN) {
            callback.log(Log.WARN, tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (callback != null && logLevel <= Log.ERROR) {
            callback.log(Log.ERROR, tag, msg);
        }
    }
}
