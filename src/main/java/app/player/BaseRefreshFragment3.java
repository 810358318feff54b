/*
 * Base fragment for a swipe-to-refresh list screen. It inflates a layout holding a
 * SwipeRefreshLayout, a RecyclerView, a LoadingImageView and a toolbar, and wires them in
 * onViewCreated before handing the recycler to subclasses through onRecyclerViewCreated.
 * lastRefreshTime is shared by onRefresh, showRefreshTask and hideRefreshDelayed, so the refresh
 * spinner stays up for at least 500 ms once it starts. hideRefreshDelayed uses swipeLayout without
 * a null check, so it must only run after onViewCreated.
 */
package app.player;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.danmaku.bili.widget.LoadingImageView;

public abstract class BaseRefreshFragment3 extends BaseToolbarFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Meant to be posted to the view queue: it turns the spinner on when the layout exists, and it
     * stamps the start time even when the layout is null.
     */
    Runnable showRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (BaseRefreshFragment3.this.swipeLayout != null) {
                BaseRefreshFragment3.this.swipeLayout.setRefreshing(true);
            }
            lastRefreshTime = SystemClock.elapsedRealtime();
        }
    };

    protected LoadingImageView loadingView;

    /**
     * Counterpart posted by hideRefreshDelayed; the null check covers a view that is gone before
     * the post runs.
     */
    Runnable hideRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (BaseRefreshFragment3.this.swipeLayout != null) {
                BaseRefreshFragment3.this.swipeLayout.setRefreshing(false);
            }
        }
    };

    /**
     * elapsedRealtime in milliseconds of the latest refresh start; it is 0 until the first
     * refresh.
     */
    private long lastRefreshTime;
    private RecyclerView recyclerView;

    private SwipeRefreshLayout swipeLayout;
    protected Toolbar toolbar;

    @Override
    public void onRefresh() {
        // Only records the start time; subclasses override this and call super before starting
        // their own load.
        lastRefreshTime = SystemClock.elapsedRealtime();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(tv.danmaku.bili.AppResources.LayoutRes2.bili_app_fragment_main_swiperefresh_recycler, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.loadingView = (LoadingImageView) view.findViewById(tv.danmaku.bili.AppResources.AppId.loading);
        this.swipeLayout = (SwipeRefreshLayout) view.findViewById(tv.danmaku.bili.AppResources.AppId.swipe_layout);
        this.swipeLayout.setColorSchemeResources(tv.danmaku.bili.AppResources.ColorRes2.theme_color_secondary);
        this.swipeLayout.setOnRefreshListener(this);
        this.recyclerView = (RecyclerView) view.findViewById(tv.danmaku.bili.AppResources.AppId.recycler);
        // The toolbar is looked up here because getToolbar returns this field, and
        // BaseToolbarFragment.onActivityCreated reads it later in the lifecycle.
        this.toolbar = (Toolbar) view.findViewById(tv.danmaku.bili.AppResources.AppId.nav_top_bar);
        // Called last, so every view field is assigned before subclass code sees the recycler.
        onRecyclerViewCreated(recyclerView, savedInstanceState);
    }

    public void onRecyclerViewCreated(RecyclerView recyclerView, Bundle savedInstanceState) {
    }

    public Toolbar getTopToolbar() {
        return this.toolbar;
    }

    @Override
    protected Toolbar getToolbar() {
        return this.toolbar;
    }

    /**
     * Keeps the spinner visible for at least 500 ms from lastRefreshTime. If the refresh started
     * 200 ms ago, delta is 200 and the hide is posted with a 300 ms delay. If it started 700 ms
     * ago, the hide is posted at once.
     */
    public final void hideRefreshDelayed() {
        // A negative result from the int cast is handled by the branch below, the same way as an
        // old refresh.
        int delta = (int) (SystemClock.elapsedRealtime() - lastRefreshTime);
        if (delta < 0 || delta >= 500) {
            swipeLayout.post(hideRefreshTask);
        } else {
            swipeLayout.postDelayed(hideRefreshTask, (long) (500 - delta));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // swipeLayout is only assigned in onViewCreated. Stopping the spinner here means it is not
        // showing when the fragment resumes.
        if (this.swipeLayout != null) {
            this.swipeLayout.setRefreshing(false);
            this.swipeLayout.destroyDrawingCache();
            this.swipeLayout.clearAnimation();
        }
    }

    public final RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    public void showLoading() {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.VISIBLE);
            this.loadingView.startLoading();
        }
    }

    public void hideLoading() {
        if (this.loadingView != null) {
            this.loadingView.stopLoading();
            this.loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the view visible only when it is not already shown (isShown also checks ancestors),
     * then always switches it to its error state.
     */
    public void showLoadingIfHidden() {
        if (this.loadingView != null) {
            if (!this.loadingView.isShown()) {
                this.loadingView.setVisibility(View.VISIBLE);
            }
            this.loadingView.showError();
        }
    }
}
