package app.player;

import android.util.Log;

/**
 * Whether the app runs as a debug build, and the lowest log level then written.
 */
public final class AppDebug {
    private static volatile boolean sDebug;

    /** The lowest priority that is logged. */
    public static int logLevel = Log.INFO;

    private AppDebug() {
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
        logLevel = debug ? Log.VERBOSE : Log.INFO;
    }
}
