package app.player;

import android.util.Log;

/** Logs a caught exception with the place (a tag or the object) and a message. */
public final class ExceptionLogger {
    private static final String TAG = "ExceptionLogger";

    private ExceptionLogger() {
    }

    public static void logError(Object where, String message, Throwable t) {
        Log.e(where instanceof String ? (String) where : where == null ? TAG : where.getClass().getSimpleName(), message, t);
    }

    public static void logError(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public static void logErrorWithMessage(Object where, String message, Throwable t) {
        logError(where, message + " " + t.getMessage(), t);
    }

    public static void log(Throwable t) {
        Log.e(TAG, "", t);
    }
}
