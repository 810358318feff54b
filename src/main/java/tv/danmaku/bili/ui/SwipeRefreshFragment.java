/*
 * Wraps subclass content in a SwipeRefreshLayout and acts as its refresh listener. onRefresh and
 * startRefreshRunnable record when a refresh started. stopRefreshing uses that time to keep the
 * indicator visible for at least 500 ms, posting the stop after whatever time remains. onPause
 * turns the indicator off and clears its drawing cache and animation.
 */
package tv.danmaku.bili.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.danmaku.bili.R;
import tv.danmaku.bili.widget.swiperefresh.SwipeRefreshLayout;

@Deprecated
public abstract class SwipeRefreshFragment extends EventBusFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private long lastRefreshTime;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        swipeRefreshLayout = new SwipeRefreshLayout(inflater.getContext());
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setId(R.id.loading);
        View contentView = createContentView(inflater, swipeRefreshLayout, savedInstanceState);
        // Content that already has a parent, for example one inflated with attachToRoot true, is
        // not added again; adding a view that has a parent throws.
        if (contentView.getParent() == null) {
            swipeRefreshLayout.addView(contentView, 0);
        }
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_color_secondary);
        return swipeRefreshLayout;
    }

    protected abstract View createContentView(LayoutInflater inflater,
                                              SwipeRefreshLayout parent,
                                              Bundle savedInstanceState);

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    @Override
    public void onRefresh() {
        // Subclasses that override onRefresh need to call super, or stopRefreshing measures from
        // an older start time.
        lastRefreshTime = SystemClock.elapsedRealtime();
    }

    /**
     * Not posted within this class; stopRefreshing removes any pending post of it.
     */
    Runnable startRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(true);
            }
            lastRefreshTime = SystemClock.elapsedRealtime();
        }
    };

    Runnable stopRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    public final void stopRefreshing() {
        // Requires onCreateView to have run, since the layout is used without a null check. The
        // pending start is removed so it cannot switch the indicator back on after the stop.
        swipeRefreshLayout.removeCallbacks(startRefreshRunnable);
        // Example: a refresh that started 200 ms ago gives delta 200, and the stop is posted 300
        // ms later; one that started 700 ms ago is stopped at once. The int cast can wrap for gaps
        // over about 24.8 days, and a negative result is treated as elapsed.
        int delta = (int) (SystemClock.elapsedRealtime() - lastRefreshTime);
        if (delta < 0 || delta >= 500) {
            swipeRefreshLayout.post(stopRefreshRunnable);
        } else {
            swipeRefreshLayout.postDelayed(stopRefreshRunnable, 500 - delta);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }
}
