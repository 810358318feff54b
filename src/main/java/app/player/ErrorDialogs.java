package app.player;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import tv.danmaku.bili.R;

/** The editor's fatal errors: a dialog that says what went wrong and closes the page. */
public class ErrorDialogs {

    /** The timeline could not be made. */
    public static void showError(Activity activity) {
        showError(activity, R.string.video_editor_timeline_fail_recon);
    }

    public static void showError(final Activity activity, int message) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.video_edit_failed_dlg_positive_btn_hint, (dialog, which) -> activity.finish())
                .show();
    }
}
