/*
 * Runs when the list stream is subscribed and puts the view into its loading state through
 * showEmpty.
 */
package com.bilibili.music.app.ui.download;

import rx.functions.Action0;

final class ShowLoadingAction implements Action0 {
    private final DownloadPageContract.DownloadPageView view;

    static Action0 create(DownloadPageContract.DownloadPageView view) {
        return new ShowLoadingAction(view);
    }

    private ShowLoadingAction(DownloadPageContract.DownloadPageView view) {
        this.view = view;
    }

    @Override
    public void call() {
        this.view.showEmpty();
    }
}
