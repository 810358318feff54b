package app.player;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.lib.ui.BaseFragment;

/**
 * A fragment whose content sits in a pull-to-refresh layout: subclasses build the content in
 * onCreateView(inflater, SwipeRefreshLayout, state), show the spinner with setRefreshStart and hide
 * it with setRefreshCompleted (kept at least 500 ms on screen), and turn the pull off and on with
 * hideSwipeRefreshLayout and showSwipeRefreshLayout.
 */
public abstract class BaseFragment3 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private long refreshStartTime;

    private final Runnable showRefresh = new Runnable() {
        @Override
        public void run() {
            if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(true);
            refreshStartTime = SystemClock.elapsedRealtime();
        }
    };

    private final Runnable hideRefresh = new Runnable() {
        @Override
        public void run() {
            if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
        }
    };

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        swipeRefreshLayout = new SwipeRefreshLayout(inflater.getContext());
        swipeRefreshLayout.setOnRefreshListener(this);
        View content = onCreateView(inflater, swipeRefreshLayout, savedInstanceState);
        if (content.getParent() == null) swipeRefreshLayout.addView(content, 0);
        return swipeRefreshLayout;
    }

    protected abstract View onCreateView(LayoutInflater inflater, SwipeRefreshLayout swipeRefreshLayout, @Nullable Bundle savedInstanceState);

    @Override
    public void onRefresh() {
        refreshStartTime = SystemClock.elapsedRealtime();
    }

    public void setRefreshStart() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.removeCallbacks(hideRefresh);
            swipeRefreshLayout.post(showRefresh);
        }
    }

    public void setRefreshCompleted() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.removeCallbacks(showRefresh);
            long shown = SystemClock.elapsedRealtime() - refreshStartTime;
            if (shown >= 0 && shown < 500) {
                swipeRefreshLayout.postDelayed(hideRefresh, 500 - shown);
            } else {
                swipeRefreshLayout.post(hideRefresh);
            }
        }
    }

    public void hideSwipeRefreshLayout() {
        if (swipeRefreshLayout != null) swipeRefreshLayout.setEnabled(false);
    }

    public void showSwipeRefreshLayout() {
        if (swipeRefreshLayout != null) swipeRefreshLayout.setEnabled(true);
    }

    @Override
    public void onDestroyView() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.removeCallbacks(showRefresh);
            swipeRefreshLayout.removeCallbacks(hideRefresh);
        }
        super.onDestroyView();
    }
}
