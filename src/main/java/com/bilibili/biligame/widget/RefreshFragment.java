/*
 * Loading fragment whose content is a SwipeRefreshLayout wrapping a view the subclass supplies;
 * the layout stays hidden until the first successful load. The first load uses the parent's tip
 * flow. Once content is shown, later default loads and pull gestures call loadData with a callback
 * that records refreshState and ends the spinner. refreshState uses the same codes as the parent
 * state, and isLoading counts either kind of load, so no second load starts while one is running.
 * finishRefresh keeps the spinner visible for at least 500 ms after lastRefreshTime.
 */
package com.bilibili.biligame.widget;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.biligame.ui.IndexCallback;
import com.bilibili.lib.ui.UiResources;

public abstract class RefreshFragment extends GameLoadingFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Uses the parent's state codes: 3 while a pull refresh is running, then whatever the callback
     * reports.
     */
    protected int refreshState = 2;

    private long lastRefreshTime;

    /**
     * Shows the spinner and resets lastRefreshTime. finishRefresh removes any pending post of this
     * task, so it cannot show the spinner after the load ends.
     */
    Runnable startRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (contentView != null) {
                ((SwipeRefreshLayout) contentView).setRefreshing(true);
            }
            lastRefreshTime = SystemClock.elapsedRealtime();
        }
    };

    Runnable stopRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (contentView != null) {
                ((SwipeRefreshLayout) contentView).setRefreshing(false);
            }
        }
    };

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createRefreshLayout(inflater, container, savedInstanceState);
    }

    public SwipeRefreshLayout createRefreshLayout(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup container,
                                                  @Nullable Bundle savedInstanceState) {
        // Built only once; later calls return the existing layout, so the subclass content is
        // created only the first time.
        if (contentView == null) {
            contentView = new SwipeRefreshLayout(inflater.getContext());
            ((SwipeRefreshLayout) contentView).setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) this);
            ((SwipeRefreshLayout) contentView).setId(UiResources.Ids.loading);
            View refreshContent = createRefreshContent(inflater, (SwipeRefreshLayout) contentView, savedInstanceState);
            // Content that already has a parent is not added, because a view can have only one
            // parent.
            if (refreshContent != null && refreshContent.getParent() == null) {
                ((SwipeRefreshLayout) contentView).addView(refreshContent, 0);
            }
            ((SwipeRefreshLayout) contentView).setColorSchemeResources(UiResources.Colors.theme_color_secondary);
            ((SwipeRefreshLayout) contentView).setVisibility(View.GONE);
        }
        return (SwipeRefreshLayout) contentView;
    }

    @Override
    public void onRefresh() {
        // The timer starts when the refresh begins, so finishRefresh can measure how long the
        // spinner has been shown.
        lastRefreshTime = SystemClock.elapsedRealtime();
        refreshState = 3;
        loadData(new IndexCallback() {
            @Override
            public void onIndexChanged(int state) {
                refreshState = state;
                finishRefresh();
            }
        });
    }

    protected abstract View createRefreshContent(@NonNull LayoutInflater inflater, @NonNull SwipeRefreshLayout container, Bundle savedInstanceState);


    @Override
    protected void showDefaultTips() {
        if (!isLoading()) {
            // Before content has been shown, loading uses the parent's tip flow. Afterwards a
            // refresh runs only if the layout is enabled. While a load is running, neither path
            // runs.
            if (!super.isContentShown()) {
                super.showDefaultTips();
            } else if (contentView != null && ((SwipeRefreshLayout) contentView).isEnabled()) {
                triggerRefresh();
            }
        }
    }

    @Override
    protected void onContentShown() {
        super.onContentShown();
        if (contentView != null) {
            ((SwipeRefreshLayout) contentView).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isLoading() {
        return super.isLoading() || refreshState == 3;
    }

    protected void triggerRefresh() {
        if (contentView != null) {
            ((SwipeRefreshLayout) contentView).post(
                    () -> {
                        ((SwipeRefreshLayout) contentView).setRefreshing(true);
                        // Posted so it runs after the layout is attached. setRefreshing(true) is
                        // needed because the layout does not show the spinner itself for refreshes
                        // started in code.
                        onRefresh();
                    });
        }
    }

    public final void finishRefresh() {
        if (contentView != null) {
            ((SwipeRefreshLayout) contentView).removeCallbacks(startRefreshTask);
            // For example, a load that returns after 120 ms posts the stop 380 ms later. A load
            // taking 700 ms, or a negative difference, stops on the next post.
            int elapsedTime = (int) (SystemClock.elapsedRealtime() - lastRefreshTime);
            // 刷新动画至少显示 500ms
            if (elapsedTime >= 0 && elapsedTime < 500){
                ((SwipeRefreshLayout) contentView).postDelayed(stopRefreshTask, 500 - elapsedTime);
            }else{
                ((SwipeRefreshLayout) contentView).post(stopRefreshTask);
            }

        }
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        // Pausing hides the spinner at once even if a load is still running; refreshState is left
        // unchanged.
        if (contentView != null) {
            ((SwipeRefreshLayout) contentView).setRefreshing(false);
            ((SwipeRefreshLayout) contentView).destroyDrawingCache();
            ((SwipeRefreshLayout) contentView).clearAnimation();
        }
    }
}
