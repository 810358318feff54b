/*
 * Keeps the current session and recorder configurations in static fields shared across the
 * process, together with Android version checks. The session config can be set, read, tested and
 * cleared, with a log line on clearing; the recorder config can only be set and read.
 */
package app.player;

import android.os.Build;
import android.util.Log;

import io.lanbevio.sdk.av.SessionConfig;

public class SessionState {
    private static SessionConfig sessionConfig;
    private static io.lanbevio.sdk.av.RecorderConfig recorderConfig;

    public static SessionConfig getSessionConfig() {
        return sessionConfig;
    }

    public static void clearSessionConfig() {
        Log.i("Lanbevio", "Clearing SessionConfig");
        sessionConfig = null;
    }

    public static void setSessionConfig(SessionConfig config) {
        sessionConfig = config;
    }

    public static boolean hasSessionConfig() {
        // getSessionConfig returns null before any set and after clearSessionConfig, so callers
        // can test this first.
        return sessionConfig != null;
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void setRecorderConfig(io.lanbevio.sdk.av.RecorderConfig config) {
        recorderConfig = config;
    }

    public static io.lanbevio.sdk.av.RecorderConfig getRecorderConfig() {
        return recorderConfig;
    }
}
