/*
 * Observable status of one load: whether it is running, whether more pages remain, and whether the
 * last attempt succeeded, with any failure kept in error. A new state starts idle, with more pages
 * and success assumed.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel;

import android.databinding.ObservableBoolean;

public final class LoadState {

    public Throwable error;
    public final ObservableBoolean loading;
    public final ObservableBoolean hasMore;
    public final ObservableBoolean succeeded;

    public LoadState() {
        this.loading = new ObservableBoolean();
        this.hasMore = new ObservableBoolean(true);
        this.succeeded = new ObservableBoolean(true);
    }

    public boolean isLoading() {
        return loading.get();
    }

    public boolean isHasMore() {
        return hasMore.get();
    }

    public boolean isSucceeded() {
        return succeeded.get();
    }

    /**
     * Clears the error and marks success but leaves loading unchanged, so callers pair it with
     * stopLoading.
     */
    void reset() {
        this.error = null;
        this.succeeded.set(true);
    }

    void fail(Throwable e) {
        this.error = e;
        this.succeeded.set(false);
    }

    void startLoading() {
        this.loading.set(true);
    }

    void stopLoading() {
        this.loading.set(false);
    }

    void markHasMore() {
        this.hasMore.set(true);
    }

    void markNoMore() {
        this.hasMore.set(false);
    }
}
