/*
 * Base fragment that builds a CoordinatorLayout page from optional parts: a swipe-to-refresh
 * wrapper around a RecyclerView or subclass content, a loading/error view, a bottom player bar and
 * an app bar. Refresh and load-more share one refreshing flag, which isLoading reports to
 * LoadMoreScrollListener3. loadMore disables swipe until enableRefreshing turns it back on.
 * stopRefreshing keeps the spinner visible for at least 500 ms after refreshStartTime. Each getter
 * throws when the part it returns was not built.
 */
package com.bilibili.music.app.context;

import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.player.AppResources11;
import app.player.LoadMoreScrollListener3;
import app.player.StatusBarUtils;
import app.player.ThemeUtils;

import com.bilibili.lib.ui.R;
import com.bilibili.music.app.base.widget.MusicPlayerView;
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView;
import com.bilibili.opd.app.bizcommon.context.KFCToolbarFragment;

public abstract class MusicSwipeRefreshFragment extends KFCToolbarFragment
                             implements SwipeRefreshLayout.OnRefreshListener, LoadMoreScrollListener3.LoadMoreCallback {

    /**
     * True while a refresh or load-more is in progress; onRefresh and loadMore set it,
     * stopRefreshing and enableRefreshing clear it.
     */
    private boolean refreshing;
    protected CoordinatorLayout rootLayout;
    private LinearLayout childContainer;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FrameLayout headerContainer;
    private LoadingErrorEmptyView loadingErrorView;
    private MusicPlayerView musicPlayerView;
    private AppBarLayout appBarLayout;
    private RecyclerView recyclerView;
    /**
     * An elapsedRealtime timestamp, so clock changes do not disturb the 500 ms minimum in
     * stopRefreshing.
     */
    private long refreshStartTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The built-in toolbar is hidden before setupToolbar runs.
        setShowToolbar(false);
        setupToolbar();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The status bar is tinted with the theme's colorPrimary only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.applyStatusBarTint(getActivity(),
                    ThemeUtils.getThemeColor(getActivity(), R.attr.colorPrimary));
        }
    }

    @Override
    protected final View onCreateContentView(LayoutInflater inflater,
                                 @NonNull ViewGroup container,
                                 Bundle savedInstanceState) {
        // The inflated layout is expected to contain a LinearLayout with id child_container; every
        // later part is placed relative to it.
        CoordinatorLayout musicContentLayout = (CoordinatorLayout) inflater.inflate(AppResources11.LayoutRes2.music_fragment_refresh, container, false);
        childContainer = (LinearLayout) musicContentLayout.findViewById(AppResources11.IdRes2.child_container);

        if (shouldShowLoadingView()) {
            loadingErrorView = new LoadingErrorEmptyView(getContext());
            loadingErrorView.setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadingErrorView.setVisibility(View.GONE);
            // Inserted right after childContainer so it draws above the list but below later
            // children.
            musicContentLayout.addView(loadingErrorView, musicContentLayout.indexOfChild(childContainer) + 1);
        }

        // added after the content container so the list does not cover the player view.
        if (shouldShowPlayerView()) {
            musicPlayerView = new MusicPlayerView(getContext());
            CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(
                    CoordinatorLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(AppResources11.DimenRes2.music_player_view_height));
            lp.gravity = Gravity.BOTTOM;
            musicPlayerView.setLayoutParams(lp);
            musicPlayerView.setId(AppResources11.IdRes2.music_player);
            musicContentLayout.addView(musicPlayerView, musicContentLayout.getChildCount());
        }

        if (shouldSupportSwipeRefresh()) {
            swipeRefreshLayout = new SwipeRefreshLayout(getContext());
            // A height of 0 with weight 1 lets the refresh layout fill whatever height a header
            // inserted at index 0 leaves over.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            lp.weight = 1;
            swipeRefreshLayout.setLayoutParams(lp);
            swipeRefreshLayout.setColorSchemeColors(ThemeUtils.getColorById(getContext(), AppResources11.Color2.theme_color_secondary));
            swipeRefreshLayout.setOnRefreshListener(this);
            childContainer.addView(swipeRefreshLayout);
        }
        // Receives the swipe layout when there is one, otherwise childContainer; the default
        // implementation uses it only for its context.
        View contentView = createRecyclerContent(swipeRefreshLayout != null ? swipeRefreshLayout : childContainer, inflater);
        if (contentView != null) {
            // Inside the swipe layout the content fills it completely; without one, it takes
            // weight 1 in childContainer like the refresh layout would.
            if (swipeRefreshLayout != null) {
                contentView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                swipeRefreshLayout.addView(contentView);
            } else {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                lp.weight = 1;
                contentView.setLayoutParams(lp);
                childContainer.addView(contentView);
            }
        }

        if (shouldShowAppBar()) {
            // Inflated with the coordinator as parent so it gets matching layout params, then
            // added last so it is the topmost child.
            appBarLayout = (AppBarLayout) inflater.inflate(AppResources11.LayoutRes2.music_widget_app_bar, musicContentLayout, false);
            musicContentLayout.addView(appBarLayout);
        }

        setTitle(getPageTitle());
        rootLayout = musicContentLayout;
        return rootLayout;
    }

    protected View createRecyclerContent(View containerView, LayoutInflater inflater) {
        RecyclerView recyclerView = new RecyclerView(containerView.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(containerView.getContext()));
        if (enableLoadMore()) {
            recyclerView.addOnScrollListener(new LoadMoreScrollListener3(true, this));
        }
        if (shouldShowPlayerView()) {
            // Extra bottom padding plus setClipToPadding(false) lets the last items scroll clear
            // of the player bar while the list still draws beneath it.
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                    recyclerView.getPaddingRight(),
                    recyclerView.getPaddingBottom() + (int) getResources().getDimension(AppResources11.DimenRes2.music_cate_list_footview_hegit));
            recyclerView.setClipToPadding(false);
        }
        // Only this default implementation stores the list, so getRecyclerView throws if a
        // subclass builds its own content without calling super.
        this.recyclerView = recyclerView;
        return recyclerView;
    }

    protected boolean shouldSupportSwipeRefresh() {
        return true;
    }

    /** Whether the list asks for more (loadMore) when it is scrolled to its end. */
    protected boolean enableLoadMore() {
        return true;
    }

    protected String getPageTitle() {
        return "";
    }

    protected boolean shouldShowLoadingView() {
        return true;
    }

    protected boolean shouldShowPlayerView() {
        return true;
    }

    protected boolean shouldShowAppBar() {
        return true;
    }

    public RecyclerView getRecyclerView() {
        if (recyclerView == null) {
            throw new RuntimeException("can not get recycler view if you customize refresh content");
        }
        return recyclerView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        if (swipeRefreshLayout == null) {
            throw new RuntimeException("supportSwipeRefresh to true if you want use swipeRefreshLayout");
        }
        return swipeRefreshLayout;
    }

    public LoadingErrorEmptyView getLoadingErrorEmptyView() {
        if (loadingErrorView == null) {
            throw new RuntimeException("supportLeeView to true if you want use leeView");
        }
        return loadingErrorView;
    }

    public MusicPlayerView getMusicPlayerView() {
        if (musicPlayerView == null) {
            throw new RuntimeException("supportMusicBottomBar to true if you want use musicPlayerView");
        }
        return musicPlayerView;
    }

    public FrameLayout getHeaderContainer() {
        // Created on first call and inserted at index 0 of childContainer, above the refresh or
        // content view. It needs onCreateContentView to have set childContainer first.
        if (headerContainer == null) {
            headerContainer = new FrameLayout(getContext());
            headerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            childContainer.addView(headerContainer, 0);
        }
        return headerContainer;
    }

    /**
     * Shows the spinner and restarts the timing window; stopRefreshing removes any pending post of
     * it.
     */
    Runnable showRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(true);
            }
            refreshStartTime = SystemClock.elapsedRealtime();
        }
    };

    @Override
    @CallSuper
    public void onRefresh() {
        // Marked @CallSuper because overriding without super would leave the start time and flag
        // unset.
        refreshStartTime = SystemClock.elapsedRealtime();
        refreshing = true;
    }

    Runnable hideRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    public final void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.removeCallbacks(showRefreshRunnable);
            // Example: stopping 200 ms after the start posts the hide with a 300 ms delay, while
            // 700 ms or a negative delta posts it at once.
            int delta = (int) (SystemClock.elapsedRealtime() - refreshStartTime);
            if (delta < 0 || delta >= 500) {
                swipeRefreshLayout.post(hideRefreshRunnable);
            } else {
                swipeRefreshLayout.postDelayed(hideRefreshRunnable, 500 - delta);
            }
        }
        // The flag clears immediately, although the spinner may stay visible for up to 500 ms
        // more.
        refreshing = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the spinner on pause without changing the refreshing flag.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    @CallSuper
    public boolean isLoading() {
        return refreshing;
    }

    @Override
    @CallSuper
    public void loadMore() {
        // Disabling swipe stops a pull-to-refresh from starting while a page load is running;
        // enableRefreshing undoes both the flag and the swipe lock.
        refreshing = true;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    public final void enableRefreshing() {
        refreshing = false;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(true);
        }
    }
}
