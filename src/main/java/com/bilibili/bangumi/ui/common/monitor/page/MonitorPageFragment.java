package com.bilibili.bangumi.ui.common.monitor.page;

import android.view.View;

/**
 * A bangumi list page whose load states (loading, content, empty) are logged like the other
 * monitored pages.
 */
public abstract class MonitorPageFragment extends BaseMonitorListFragment {

    /** The data came; the list shows it once showContent is called. */
    protected void onDataLoaded() {
        hideError();
    }

    protected void hideLoading(View view) {
        hideLoading();
    }

    protected void showEmptyView() {
        showEmptyTips();
    }
}
