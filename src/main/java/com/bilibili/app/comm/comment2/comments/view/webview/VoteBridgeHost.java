/*
 * The UI callback behind the "ui" bridge module. It sets the action bar title when there is one,
 * ignores navigation and status bar requests, and lets the bridge ask whether the activity is
 * gone.
 */
package com.bilibili.app.comm.comment2.comments.view.webview;

import android.support.annotation.NonNull;

import app.player.UiJsHandler;

public class VoteBridgeHost implements UiJsHandler.UiCallback {
    CommentVoteActivity activity;

    VoteBridgeHost(@NonNull CommentVoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setTitle(@NonNull String title) {
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void hideNavigation() {
    }

    @Override
    public void setStatusBarVisible(boolean visible) {

    }

    @Override
    public void onPageReady() {
        // Dismisses any warning, then drops the activity, so isAlive reports true from then
        // on.
        activity.dismissWarning();
        activity = null;
    }

    @Override
    public boolean isAlive() {
        // Also true while the activity is still set but finishing.
        return activity == null || activity.isFinishing();
    }
}
