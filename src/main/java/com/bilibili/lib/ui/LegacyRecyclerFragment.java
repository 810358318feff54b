/*
 * Deprecated list screen built on SwipeRefreshFragment. Its content is a RecyclerView inflated
 * from a layout, and a centered LoadingImageView may be added next to it to show loading, error
 * and empty states. Subclasses hook in through the RecyclerView overload of onViewCreated, because
 * the View overload is final. The last block keeps older method names as thin aliases over the
 * state and refresh methods.
 */
package com.bilibili.lib.ui;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.danmaku.bili.widget.LoadingImageView;
import tv.danmaku.bili.widget.swiperefresh.SwipeRefreshLayout;

@Deprecated
public abstract class LegacyRecyclerFragment extends SwipeRefreshFragment {
    protected LoadingImageView mLoadingView;
    private RecyclerView recyclerView;

    @Override
    public final View createContentView(LayoutInflater inflater, @Nullable SwipeRefreshLayout swipeRefreshLayout, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the returned view has no parent.
        // SwipeRefreshFragment.onCreateView then adds it at index 0.
        return inflater.inflate(R.layout.bili_app_layout_recyclerview, swipeRefreshLayout, false);
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Throws if the layout has no view with id recycler. The loading view is added before the
        // subclass hook runs, so the hook can already call showLoading.
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        if (recyclerView == null) {
            throw new NullPointerException("RecyclerView not found");
        }
        // This is whichever ViewGroup directly contains the RecyclerView.
        ViewGroup viewPager = (ViewGroup) recyclerView.getParent();
        addLoadingView(viewPager);
        onViewCreated(recyclerView, savedInstanceState);
    }

    /**
     * Subclass hook. It is empty by default and receives the RecyclerView that was found.
     */
    public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {

    }

    @Nullable
    public final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        // Cleared before super so that getRecyclerView returns null after destruction, which is
        // why it is marked Nullable. mLoadingView is not cleared.
        recyclerView = null;
        super.onDestroy();
    }

    /**
     * Only a FrameLayout parent gets the loading view. Otherwise mLoadingView stays null, and
     * every show and hide method below does nothing. The loading view starts GONE, uses
     * wrap-content size and is centered. Each call replaces the reference.
     */
    public void addLoadingView(ViewGroup swipeRefreshLayout) {
        if (swipeRefreshLayout instanceof FrameLayout) {
            mLoadingView = new LoadingImageView(swipeRefreshLayout.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            mLoadingView.setLayoutParams(params);
            mLoadingView.setVisibility(View.GONE);
            swipeRefreshLayout.addView(mLoadingView);
        }
    }

    public void showLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.startLoading();
        }
    }

    /**
     * Stops the animation before hiding. hideError does the same two steps in the reverse order.
     */
    public void hideLoading() {
        if (mLoadingView != null) {
            mLoadingView.stopLoading();
            mLoadingView.setVisibility(View.GONE);
        }
    }

    public void showError() {
        if (mLoadingView != null) {
            // Visibility is set only when the view is not already on screen. After that the view
            // switches to its error display.
            if (!mLoadingView.isShown()) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
            mLoadingView.showError();
        }
    }

    public void hideError() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
            mLoadingView.stopLoading();
        }
    }

    public void showEmpty() {
        // Uses the default empty image, ic_load_empty.
        showEmptyWithImage(R.drawable.ic_load_empty);
    }

    public void showEmptyWithImage(@DrawableRes int imageResId) {
        if (mLoadingView != null) {
            if (!mLoadingView.isShown()) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
            mLoadingView.setImageResource(imageResId);
            mLoadingView.showEmptyTips();
        }
    }

    // The names that subclasses written against the older base call: the same jobs as above.

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return getRefreshLayout();
    }

    public void setRefreshStart() {
        showRefresh();
    }

    /**
     * Goes through hideRefreshDelayed, so the spinner stays visible for at least 500 ms after it
     * started.
     */
    public void setRefreshCompleted() {
        hideRefreshDelayed();
    }

    public void showErrorTips() {
        showError();
    }

    public void hideErrorTips() {
        hideError();
    }

    public void showEmptyTips() {
        showEmpty();
    }

    public void showEmptyTips(@DrawableRes int imageResId) {
        showEmptyWithImage(imageResId);
    }

}
