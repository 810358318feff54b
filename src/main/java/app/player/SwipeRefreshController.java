/*
 * Drives a SwipeRefreshLayout's spinner through posted tasks so that, once shown, it stays visible
 * for at least 500 ms. startRefresh cancels a pending hide and posts the show task, which stamps
 * lastRefreshTime when it runs. stopRefresh cancels a pending show and posts the hide task,
 * delayed when needed.
 */
package app.player;

import tv.danmaku.bili.widget.swiperefresh.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout的工具帮助类，帮助用户方便的使用SwipeRefreshLayout
 */
public class SwipeRefreshController {

    /**
     * Stays 0 until the first show task runs, so a stopRefresh before that hides at once.
     */
    private long lastRefreshTime = 0;

    private Runnable showRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
            lastRefreshTime = System.currentTimeMillis();
        }
    };

    private Runnable hideRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    private final SwipeRefreshLayout refreshLayout;

    public SwipeRefreshController(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public void startRefresh() {
        if (refreshLayout != null) {
            refreshLayout.removeCallbacks(hideRefreshTask);
            refreshLayout.post(showRefreshTask);
        }
    }

    public void stopRefresh() {
        refreshLayout.removeCallbacks(showRefreshTask);
        long hasLoadTime = System.currentTimeMillis() - lastRefreshTime;
        // For example, if the spinner was shown 200 ms ago, the hide is posted 300 ms later; if it
        // was shown 800 ms ago, the hide is posted at once.
        if (hasLoadTime < 500) {
            refreshLayout.postDelayed(hideRefreshTask, 500 - hasLoadTime);
        } else {
            refreshLayout.post(hideRefreshTask);
        }

    }


    /**
     * Clears the spinner directly instead of through a posted task.
     */
    public void reset() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }
}
