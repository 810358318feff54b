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

/**
 * Same loading, error and empty states as LoadingRecyclerFragment, but the RecyclerView lives
 * inside SwipeRefreshFragment's refresh layout.
 */
@Deprecated
public abstract class LegacyRecyclerFragment extends SwipeRefreshFragment {
    protected LoadingImageView loadingView;
    private RecyclerView recyclerView;

    @Override
    public final View createContentView(LayoutInflater inflater, @Nullable SwipeRefreshLayout swipeRefreshLayout, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so SwipeRefreshFragment adds it itself at index 0.
        return inflater.inflate(R.layout.bili_app_layout_recyclerview, swipeRefreshLayout, false);
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // This is final. The layout must contain R.id.recycler or a NullPointerException is
        // thrown.
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        if (recyclerView == null) {
            throw new NullPointerException("RecyclerView not found");
        }
        // The loading view goes into the RecyclerView's parent. If that parent is not a
        // FrameLayout, no loading view is created and all show and hide calls do nothing.
        ViewGroup viewPager = (ViewGroup) recyclerView.getParent();
        addLoadingView(viewPager);
        onViewCreated(recyclerView, savedInstanceState);
    }

    public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {

    }

    @Nullable
    public final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        // Cleared before super so that getRecyclerView returns null after destruction, which is
        // why it is marked Nullable. loadingView is not cleared.
        recyclerView = null;
        super.onDestroy();
    }

    public void addLoadingView(ViewGroup swipeRefreshLayout) {
        if (swipeRefreshLayout instanceof FrameLayout) {
            loadingView = new LoadingImageView(swipeRefreshLayout.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            loadingView.setLayoutParams(params);
            // Starts hidden and is added as the last child, so it draws above the list when shown.
            loadingView.setVisibility(View.GONE);
            swipeRefreshLayout.addView(loadingView);
        }
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startLoading();
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showError() {
        if (loadingView != null) {
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.showError();
        }
    }

    public void hideError() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingView.hideError();
        }
    }

    public void showEmpty() {
        // Same as showEmptyWithImage with the default empty image.
        showEmptyWithImage(R.drawable.ic_load_empty);
    }

    public void showEmptyWithImage(@DrawableRes int imageResId) {
        if (loadingView != null) {
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.setImageResource(imageResId);
            loadingView.showEmpty();
        }
    }

}
