/*
 * Base fragment that puts a subclass-supplied list inside a pull-to-refresh layout, with a tips
 * area for messages, loading and empty states, and an optional footer layout in a container
 * outside the list. Scrolling to the last adapter item calls onLoadMore while hasMoreData and
 * canLoadMore allow it; nothing here sets loading to true, and onLoadFinished clears it and ends
 * the spinner. A spinner started by a pull or by startLoading stays up at least 500 ms from its
 * start, measured from lastRefreshTime. Views are looked up in onViewCreated, so the view getters
 * return null before it.
 */
package com.mall.ui.base;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player.R;
import app.player.ThemeUtils;
import app.player.TipsController;

public abstract class MallSwiperRefreshFragment extends MallBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * While true, canLoadMore blocks further onLoadMore calls; onLoadFinished resets it.
     */
    protected boolean loading;
    protected FrameLayout frozenFooter;

    
    //----------------------------------------- view -------------------------------------------

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;

    @Override
    protected View createContentView(LayoutInflater inflater, @NonNull ViewGroup container) {
        // With a non-null container, inflate attaches the layout and returns the container itself.
        View root = inflater.inflate(R.layout.mall_refresh_fragment, container);
        tipsView = root.findViewById(R.id.refresh_tips_views);
        tipsController = new TipsController(tipsView);
        tipsController.setListener(new TipsController.OnTipsClickListener() {
            @Override
            public void onClick(View view) {
                // Tip views carry their tag as a String, passed on to onTipsClick.
                String tag = (String) view.getTag();
                onTipsClick(tag);
            }

        });
        return root;
    }

    @Override
    public void showTips(String tag, String message) {
        tipsController.showTips(tag, message);
    }

    @Override
    public void showLoadingTips() {
        tipsController.showLoading();
    }


    @Override
    public void hideTips() {
        tipsController.hideTips();
    }

    @Override
    public void showMessage(String helpMessage) {
        tipsController.showMessage(helpMessage);
    }

    @Override
    public void showEmptyTips() {
        // A subclass title is shown as the tip tag with no message; otherwise the shared empty
        // state is shown.
        if (getEmptyTitle() != null) {
            tipsController.showTips(getEmptyTitle(), null);
        } else {
            tipsController.showEmpty();
        }
    }

    /** The words of an empty list; the common ones when null. */
    public String getEmptyTitle() {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(this);
        // Pull gestures follow isRefreshEnabled, read once here.
        swipeRefresh.setEnabled(isRefreshEnabled());
        swipeRefresh.setColorSchemeColors(ThemeUtils.getThemeColor(getContext(), R.color.theme_color_secondary));

        initRecyclerView(view);

        frozenFooter = (FrameLayout) view.findViewById(R.id.fresh_frozen_footer);
        // The default -1 adds no footer; a subclass returns a layout id to fill the container.
        if (getFooterLayoutId() > 0) {
            View footerView = getActivity().getLayoutInflater().inflate(getFooterLayoutId(), null, false);
            frozenFooter.addView(footerView);
        }
    }

    protected int getFooterLayoutId() {
        return -1;
    }

    protected boolean isRefreshEnabled() {
        return true;
    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(createAdapter());
        recyclerView.addOnScrollListener(new LoadMoreScrollListener());
        // Fixed size tells RecyclerView that content changes don't resize the list itself.
        recyclerView.setHasFixedSize(true);
    }

    protected void replaceAdapter(HeaderFooterAdapter adapter) {
        if (this.recyclerView != null) {
            // Before onViewCreated there is no list, and the adapter is dropped.
            this.recyclerView.setAdapter(adapter);
        }
    }

    public RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefresh;
    }

    @Override
    public void onRefresh() {
        // Marks the start of a pull so finishRefreshing can keep the spinner up for the minimum
        // time.
        lastRefreshTime = SystemClock.elapsedRealtime();
    }

    private long lastRefreshTime;
    Runnable startRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(true);
            }
            // Restarts the minimum show time when the spinner is started from code.
            lastRefreshTime = SystemClock.elapsedRealtime();
        }
    };

    Runnable stopRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
        }
    };

    /**
     * Minimum time to show refresh will end when simulate refresh
     * @see #finishRefreshing()
     */
    private static final int MIN_REFRESH_SHOW_TIME = 500;
    public final void finishRefreshing() {
        // Cancels a start still queued by startLoading, so the spinner isn't shown for a load that
        // already ended.
        swipeRefresh.removeCallbacks(startRefreshRunnable);
        // E.g. 200 ms since the start posts the stop after 300 ms; a negative difference from the
        // int cast falls to the immediate post.
        int elapsed = (int) (SystemClock.elapsedRealtime() - lastRefreshTime);
        if (elapsed >= 0 && elapsed < MIN_REFRESH_SHOW_TIME) {
            //Stay for a while so that user can see somewhat
            swipeRefresh.postDelayed(stopRefreshRunnable, MIN_REFRESH_SHOW_TIME - elapsed);
        } else {
            swipeRefresh.post(stopRefreshRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner at once, without the minimum show time, when the screen leaves the
        // foreground.
        if (swipeRefresh!= null) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.destroyDrawingCache();
            swipeRefresh.clearAnimation();
        }
    }

    //---------------------------------------- load more ---------------------------------------

    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Nothing loads on an empty list, when hasMoreData is false, or while canLoadMore
            // refuses.
            if (recyclerView.getChildCount() > 0 && hasMoreData() && canLoadMore()) {
                View lastVisibleItem = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                int lastVisibleItemPosition = recyclerView.getChildAdapterPosition(lastVisibleItem);
                // Reaching the last adapter position, headers and footers included, triggers
                // loading; it repeats on each scroll event until loading or hasMoreData stops it.
                if (lastVisibleItemPosition >= adapter.getItemCount() - 1) {
                    onLoadMore();
                }
            }


            // An offset beyond one visible height counts as past the top, e.g. 1200 px scrolled in
            // an 800 px tall view.
            if (MallSwiperRefreshFragment.this.recyclerView.computeVerticalScrollOffset() > MallSwiperRefreshFragment.this.recyclerView.computeVerticalScrollExtent()) {
                onScrollPastTop();
            } else {
                onScrollNearTop();
            }
        }
    }

    /**
     * Called on scroll while the list is scrolled by no more than one visible height.
     */
    protected void onScrollNearTop() {

    }

    /**
     * Called on scroll once the list is scrolled by more than one visible height.
     */
    protected void onScrollPastTop() {
    }


    protected boolean canLoadMore() {
        return !loading && isLoadMoreEnabled();
    }

    /** Whether the list asks for more at its end (a one-page list does not). */
    public boolean isLoadMoreEnabled() {
        return true;
    }

    /** The spinner, from code, as a pull would show it. */
    protected void startLoading() {
        // Posted to the view's message queue, so it runs later on the UI thread; its
        // lastRefreshTime update starts the minimum show time.
        swipeRefresh.post(startRefreshRunnable);
    }


    protected abstract void onLoadMore();

    protected abstract boolean hasMoreData();

    protected void onLoadFinished() {
        // The spinner stops first, then loading is cleared so scrolling can ask for more.
        finishRefreshing();
        loading = false;
    }

    
    //----------------------------------------- adapter -------------------------------------------

    protected abstract HeaderFooterAdapter createAdapter();

}
