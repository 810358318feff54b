/*
 * Reports which list items are on screen after a RecyclerView scroll stops, as positions counted
 * from the first item whose view type is 4, 3 or 999. The scroll listener exists only when
 * PreloadConfig.isPreloadEnabled() is true at creation, so otherwise attach() and reporting do
 * nothing. After attach(), each scroll stop reads the visible range from a LinearLayoutManager,
 * clamps it to that anchor item, and passes it to ExposureListener when shouldReport() allows the
 * current network.
 */
package com.bilibili.column.helper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.player.NetworkUtils2;

import com.bilibili.base.BiliContext;

public class ColumnExposureTracker {


    /**
     * Kept between calls, so a layout manager that is not a LinearLayoutManager reuses the
     * previous range.
     */
    private int firstVisiblePosition;
    private int lastVisiblePosition;

    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    private ExposureListener listener;

    private ColumnExposureTracker() {
        if (PreloadConfig.isPreloadEnabled()) {
            scrollListener = new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // 0: scrolling has stopped
                    if (newState == 0) {
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager linLayoutManager = (LinearLayoutManager) layoutManager;
                            firstVisiblePosition = linLayoutManager.findFirstVisibleItemPosition();
                            lastVisiblePosition = linLayoutManager.findLastVisibleItemPosition();
                        }

                        if (listener != null) {
                            // Clamps the start to the anchor before offsetting. Example: anchor at
                            // 2, visible 0..7 gives first 2 and a report of (0, 5); with no
                            // anchor, -1, visible 3..6 reports (4, 7).
                            int footerPosition = findFooterPosition();
                            if (firstVisiblePosition < footerPosition) {
                                firstVisiblePosition = footerPosition;
                            }
                            // Keeps last no smaller than first, which also covers the -1
                            // LinearLayoutManager returns when nothing is visible.
                            if (lastVisiblePosition <= firstVisiblePosition) {
                                lastVisiblePosition = firstVisiblePosition;
                            }
                            if (shouldReport()) {
                                listener.onVisibleRangeChanged(firstVisiblePosition - footerPosition, lastVisiblePosition - footerPosition);
                            }
                        }
                    }
                }

            };
        }
    }

    public static ColumnExposureTracker create() {
        return new ColumnExposureTracker();
    }

    /**
     * Linear scan over the adapter on each call; returns the first index with view type 4, 3 or
     * 999, or -1 when there is no list, no adapter or no such item.
     */
    public int findFooterPosition() {
        int position = -1;
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                int count = adapter.getItemCount();
                for (int i = 0; i < count; i++) {
                    int viewType = adapter.getItemViewType(i);
                    if (viewType == 4
                            || viewType == 3
                            || viewType == 999) {
                        position = i;
                        break;
                    }
                }
            }
        }
        return position;
    }

    /**
     * Unlike the scroll report, returns an absolute adapter position and overwrites
     * firstVisiblePosition with the anchor index; returns -1 before attach().
     */
    public int getLastVisiblePosition() {
        if (recyclerView == null) return -1;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
        }
        firstVisiblePosition = findFooterPosition();
        if (lastVisiblePosition <= firstVisiblePosition) {
            lastVisiblePosition = firstVisiblePosition;
        }
        return lastVisiblePosition;

    }

    /**
     * When preloading was off at creation this does nothing, so recyclerView stays null and
     * getLastVisiblePosition keeps returning -1.
     */
    public void attach(RecyclerView recyclerView) {
        if (recyclerView != null && scrollListener != null) {
            this.recyclerView = recyclerView;
            this.recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * The listener stays set, so attach() can be called again later.
     */
    public void detach() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView = null;
        }
    }

    public boolean shouldReport() {
        // "wifi_only" reports only while on Wi-Fi. "all" always reports. Any other value reports
        // only while a network is available.
        String preloadNet = PreloadConfig.getPreloadNetwork();
        if ("wifi_only".equals(preloadNet)) {
            return NetworkUtils2.isWifi(NetworkUtils2.getNetworkInfo(BiliContext.getApplication()));
        } else if ("all".equals(preloadNet)) {
            return true;
        } else {
            return NetworkUtils2.isNetworkAvailable(NetworkUtils2.getNetworkInfo(BiliContext.getApplication()));
        }
    }


    public void setListener(ExposureListener listener) {
        this.listener = listener;
    }

    public interface ExposureListener {
        void onVisibleRangeChanged(int firstVisibleItemPosition, int lastVisibleItemPosition);
    }
}
