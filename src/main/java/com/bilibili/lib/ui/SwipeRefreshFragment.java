/*
 * Deprecated base that places the subclass's content inside a SwipeRefreshLayout and controls its
 * spinner. Showing and hiding run through two Runnables posted to the layout's message queue. Each
 * request cancels the pending opposite one, so the most recent request wins. Hiding is delayed so
 * the spinner stays up at least 500 ms after it started, whether showRefresh or a pull gesture
 * started it. Pausing switches the spinner off at once.
 */
package com.bilibili.lib.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.danmaku.bili.widget.swiperefresh.SwipeRefreshLayout;

@Deprecated
public abstract class SwipeRefreshFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    /**
     * Milliseconds from elapsedRealtime at the moment the spinner last started. It is 0 until the
     * first start.
     */
    private long refreshStartTime;
    Runnable showRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
            // Taken when the runnable actually runs, so the minimum time is measured from when the
            // spinner appeared, not from when it was requested.
            refreshStartTime = SystemClock.elapsedRealtime();
        }
    };
    Runnable hideRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        refreshLayout = new SwipeRefreshLayout(inflater.getContext());
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setId(R.id.loading);
        View contentView = createContentView(inflater, refreshLayout, savedInstanceState);
        // A view that already has a parent cannot be added again without an IllegalStateException.
        // Content that createContentView attached itself is therefore left in place.
        if (contentView.getParent() == null) {
            refreshLayout.addView(contentView, 0);
        }
        refreshLayout.setColorSchemeResources(R.color.theme_color_secondary);
        return refreshLayout;
    }

    protected abstract View createContentView(LayoutInflater inflater, SwipeRefreshLayout container, Bundle savedInstanceState);

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public void onRefresh() {
        // The pull gesture shows the layout's own spinner, so only the start time is recorded
        // here. Overrides must call super to keep the delayed hide correct.
        refreshStartTime = SystemClock.elapsedRealtime();
    }

    public final void hideRefreshDelayed() {
        if (refreshLayout != null) {
            // Cancels a pending show, so a quick show followed by a hide does not leave the
            // spinner on.
            refreshLayout.removeCallbacks(showRefreshRunnable);
            // Example: started 200 ms ago gives diff 200, so the hide is posted with a 300 ms
            // delay. Started 700 ms ago, or a diff that wrapped negative in the int cast, gives an
            // immediate post.
            int diff = (int) (SystemClock.elapsedRealtime() - refreshStartTime);
            if (diff >= 0 && diff < 500) {
                refreshLayout.postDelayed(hideRefreshRunnable, 500 - diff);
            } else {
                refreshLayout.post(hideRefreshRunnable);
            }
        }
    }

    public final void showRefresh() {
        if (refreshLayout != null) {
            // Cancels a pending delayed hide, so a show right after a hide keeps the spinner
            // visible.
            refreshLayout.removeCallbacks(hideRefreshRunnable);
            refreshLayout.post(showRefreshRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Turns the spinner off directly, without the 500 ms minimum.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    /**
     * Disable refreshing gesture.
     */
    protected void disableRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(false);
        }
    }

    /**
     * Enable refreshing gesture.
     */
    protected void enableRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(true);
        }
    }

}
