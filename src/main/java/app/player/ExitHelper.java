package app.player;

import android.app.Activity;

import tv.danmaku.android.log.BLog;

/**
 * The user leaves the app from the main screen.
 */
public final class ExitHelper {

    private ExitHelper() {
    }

    /**
     * With finishTask, the other screens still open in the task close with it, so the app is
     * left as a whole.
     */
    public static void onExit(Activity activity, boolean finishTask) {
        BLog.i("ExitHelper", "exit from " + activity.getClass().getSimpleName());
        if (finishTask) {
            activity.finishAffinity();
        }
    }
}
