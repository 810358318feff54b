package app.player;

import android.util.Log;

import app.Logger;

/**
 * The libraries' log: it writes to the Logger that the app sets, at the levels that it takes, and
 * drops messages until one is set.
 */
public final class AppLog {

    private static volatile Logger logger;

    private AppLog() {
    }

    public static void setLogger(Logger logger) {
        AppLog.logger = logger;
    }

    /** Logger has no info level: info goes to debug, when the logger takes info. */
    public static void info(String tag, String msg) {
        Logger l = logger;
        if (l != null && l.isLoggable(Log.INFO)) {
            l.debug(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Logger l = logger;
        if (l != null && l.isLoggable(Log.WARN)) {
            l.warn(tag, msg);
        }
    }
}
