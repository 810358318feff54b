package app.player;

import android.content.Context;

import tv.danmaku.android.log.BLog;

/**
 * The upload steps' log: every line goes to the app's log under the "upload" tag with the step's
 * own tag, so that a failed upload can be followed from the log files.
 */
public class UploadLog {
    private static volatile String packageName = "";

    /** Notes which app writes the lines (the log itself needs no set-up). */
    public static void initLogger(Context context) {
        packageName = context.getPackageName();
    }

    public static void logError(String tag, String message) {
        BLog.e("upload", packageName + " " + tag + ": " + message);
    }
}
