package tv.danmaku.biliplayer.features.remote.feedback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.player.ToastHelper;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.userfeedback.UserFeedbackHelper;

/**
 * Sends one cast feedback (a feedback tag and its text) to the feedback API, off the main thread
 * (callers post it on a worker handler), and tells the user on the main thread whether it was sent.
 */
public class CastReportTask implements Runnable {
    private final Context context;
    private final String tagId;
    private final String content;

    public CastReportTask(Context context, String tagId, String content) {
        this.context = context.getApplicationContext();
        this.tagId = tagId;
        this.content = content;
    }

    @Override
    public void run() {
        final boolean sent = UserFeedbackHelper.addFeedback(null, null, content, tagId, null);
        new Handler(Looper.getMainLooper()).post(() -> ToastHelper.showShort(context,
                context.getString(sent ? R.string.player_feedback_report_success : R.string.player_feedback_report_failed)));
    }
}
