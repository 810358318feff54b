/*
 * A swipe-refresh layout that reports every setRefreshing call to an optional RefreshCallback. The
 * callback runs after the parent has updated its state.
 */
package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.util.AttributeSet;

import tv.danmaku.bili.widget.swiperefresh.TintSwipeRefreshLayout;

public class LogSwipeRefreshLayout extends TintSwipeRefreshLayout {
    public interface RefreshCallback {
        void onRefreshingChanged(boolean isRefreshing);
    }

    LogSwipeRefreshLayout.RefreshCallback callback;

    public LogSwipeRefreshLayout(Context context) {
        super(context);
    }

    public LogSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshCallback getCallback() {
        return callback;
    }

    public void setCallback(RefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        // The callback fires on each call, including calls that repeat the current state, and gets
        // the requested value.
        if (callback != null) {
            callback.onRefreshingChanged(refreshing);
        }
    }

}
