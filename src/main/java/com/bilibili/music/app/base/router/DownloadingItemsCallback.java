/*
 * Wraps an OfflineContract data callback as an untyped Rx Action1 for the list of items still
 * downloading.
 */
package com.bilibili.music.app.base.router;

import app.player.OfflineContract;

import java.util.List;

import rx.functions.Action1;

final class DownloadingItemsCallback implements Action1 {

    private final OfflineContract.DataLoadCallback callback;

    private DownloadingItemsCallback(OfflineContract.DataLoadCallback callback) {
        this.callback = callback;
    }

    static Action1 create(OfflineContract.DataLoadCallback callback) {
        return new DownloadingItemsCallback(callback);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void call(Object list) {
        // A non-List emission fails at this cast with ClassCastException before reaching the
        // callback.
        callback.onDataLoaded((List) list);
    }
}
