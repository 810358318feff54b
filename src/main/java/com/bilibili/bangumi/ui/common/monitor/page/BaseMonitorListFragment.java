package com.bilibili.bangumi.ui.common.monitor.page;

import android.os.SystemClock;
import android.view.View;

import com.bilibili.lib.ui.LegacyRecyclerFragment;

import tv.danmaku.android.log.BLog;

/**
 * A bangumi list page that logs how its load ended and how long it took since startLoadMonitor.
 */
public abstract class BaseMonitorListFragment extends LegacyRecyclerFragment {
    private long loadStartedAt = SystemClock.elapsedRealtime();

    /** The page's name in the load logs. */
    public String getPageName() {
        return getClass().getSimpleName();
    }

    protected void startLoadMonitor() {
        loadStartedAt = SystemClock.elapsedRealtime();
    }

    protected void reportLoadSuccess(View view) {
        BLog.i("BangumiPageMonitor", getPageName() + " loaded in " + (SystemClock.elapsedRealtime() - loadStartedAt) + " ms");
    }

    protected void reportLoadFailure(View view) {
        BLog.w("BangumiPageMonitor", getPageName() + " failed to load after " + (SystemClock.elapsedRealtime() - loadStartedAt) + " ms");
    }

    // The page states under the names the monitored pages call: the loading view's states, and the
    // list shown or hidden (a load that ends either way is logged).

    protected void showContent(View view) {
        hideLoading();
        getRecyclerView().setVisibility(View.VISIBLE);
        reportLoadSuccess(view);
    }

    protected void hideContent(View view) {
        getRecyclerView().setVisibility(View.INVISIBLE);
        reportLoadFailure(view);
    }

    /** A load has ended: the loading view goes, and so does a pull-to-refresh spinner. */
    protected void hideLoadingState() {
        hideLoading();
        setRefreshCompleted();
    }

    protected void showErrorState() {
        showError();
    }

    protected void hideErrorState() {
        hideError();
    }

    protected void hideEmptyState() {
        hideError();
    }

    protected void showLoadingState() {
        showLoading();
    }

    protected void hideLoadingFooter() {
        hideLoading();
    }

    protected void showErrorTips(View view) {
        showErrorTips();
        reportLoadFailure(view);
    }

    protected void hideErrorTips(View view) {
        hideErrorTips();
    }
}
