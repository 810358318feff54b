/*
 * Forwards legacy JavaScript UI callbacks to an MWebActivity. onPageReady notifies the activity
 * and then drops the reference.
 */
package tv.danmaku.bili.ui.webview;

import android.support.annotation.NonNull;

import app.player.LegacyUiJsHandler;

public final class WebActivityCallbacks implements LegacyUiJsHandler.LegacyUiCallback {
    private MWebActivity activity;

    public WebActivityCallbacks(@NonNull MWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setTitle(@NonNull String title) {
        // getSupportActionBar() can return null, in which case the title is dropped rather than set.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void hideNavigation() {
        activity.hideNavigation();
    }

    @Override
    public void setStatusBarVisible(boolean visible) {
        activity.setStatusBarVisible(visible);
    }

    @Override
    public void onPageReady() {
        activity.onBridgeReleased();
        // After this, isAlive reports true, and calls that use activity without checking it would
        // dereference null.
        activity = null;
    }

    @Override
    public boolean isAlive() {
        // True once onPageReady has cleared the reference or while the activity is finishing,
        // false otherwise.
        return activity == null || activity.isFinishing();
    }
}
