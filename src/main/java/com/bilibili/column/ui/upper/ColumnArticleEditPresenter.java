/*
 * Relays editing-screen commands from a ShareController to its host activity. Each public method,
 * and release, forwards to one ColumnArticleEditActivity method, and does nothing when the
 * inherited activity is of another type.
 */
package com.bilibili.column.ui.upper;

import android.net.Uri;

import app.player.ShareController;

public class ColumnArticleEditPresenter extends ShareController {

    public ColumnArticleEditPresenter(ColumnArticleEditActivity activity) {
        super(activity);
    }

    @Override
    public void release() {
        super.release();
        // Runs after the parent's release, so the warning is dismissed last. When the host is not
        // a ColumnArticleEditActivity, nothing more happens.
        finishEditing();
    }

    public void notifyProgress(int value, int max) {
        if (activity instanceof ColumnArticleEditActivity) {
            ((ColumnArticleEditActivity) activity).setToolbarMode(value, max);
        }
    }

    public void hideNavigation() {
        if (activity instanceof ColumnArticleEditActivity) {
            ((ColumnArticleEditActivity) activity).hideToolbar();
        }
    }

    public void setLoading(boolean loading) {
        if (activity instanceof ColumnArticleEditActivity) {
            ((ColumnArticleEditActivity) activity).setFullscreen(loading);
        }
    }

    public void showLoading() {
        if (activity instanceof ColumnArticleEditActivity) {
            ((ColumnArticleEditActivity) activity).enterImmersiveMode();
        }
    }

    /**
     * Replaces the parent's URI handling. The URI and its remote flag go to the edit activity; for
     * any other host the call is dropped rather than passed to super.
     */
    @Override
    public void openUri(Uri uri, boolean isRemote) {
        if (activity instanceof ColumnArticleEditActivity) {
            ((ColumnArticleEditActivity) activity).loadNewUri(uri, isRemote);
        }
    }

    private void finishEditing() {
        if (activity instanceof ColumnArticleEditActivity) {
            ((ColumnArticleEditActivity) activity).dismissWarning();
        }
    }
}
