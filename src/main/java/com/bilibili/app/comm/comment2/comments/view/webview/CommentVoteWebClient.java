/*
 * A share controller for CommentVoteActivity. It passes URI opens back to the activity, clears its
 * link warning on release and ignores resume. Both forwards do nothing when the host is any other
 * activity.
 */
package com.bilibili.app.comm.comment2.comments.view.webview;

import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import app.player.ShareController;

public class CommentVoteWebClient extends ShareController {

    public CommentVoteWebClient(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * Runs the base release first, then dismisses any link warning still shown.
     */
    @Override
    public void release() {
        super.release();
        dismissWarning();
    }

    @Override
    public void onResume() {
        // do nothing
    }

    @Override
    public void openUri(Uri uri, boolean isFinish) {
        if (activity instanceof CommentVoteActivity) {
            ((CommentVoteActivity) activity).openUri(uri, isFinish);
        }
    }

    private void dismissWarning() {
        if (activity instanceof CommentVoteActivity) {
            ((CommentVoteActivity) activity).dismissWarning();
        }
    }
}
