/*
 * Supplies a RecyclerView as the content of a SwipeRefreshFragment. When the recycler's parent is
 * a FrameLayout, it also layers a LoadTipsView over it for loading, error and empty states.
 * onViewCreated attaches the tips view and then calls onRecyclerViewCreated for subclasses. A
 * retry tap on the tips view is forwarded to onRetry, which does nothing here.
 */
package com.bilibili.biligame.widget;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player.AppResources6;

import com.bilibili.lib.ui.SwipeRefreshFragment;

import tv.danmaku.bili.widget.swiperefresh.SwipeRefreshLayout;

public class RecyclerFragment extends SwipeRefreshFragment {

    private RecyclerView recyclerView;
    private LoadTipsView loadTipsView;

    @Override
    public final View createContentView(LayoutInflater inflater,
                                        @Nullable SwipeRefreshLayout root,
                                        @Nullable Bundle savedInstanceState) {
        // The same RecyclerView is returned while the field is set. onDestroyView clears it, so
        // the next view creation builds a fresh one.
        if (recyclerView == null) {
            recyclerView = new RecyclerView(root.getContext());
            recyclerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return recyclerView;
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (recyclerView != null) {
            // The tips view is attached before the hook so that subclasses can call the show
            // methods from onRecyclerViewCreated.
            attachLoadTips((ViewGroup) recyclerView.getParent());
            onRecyclerViewCreated(recyclerView, savedInstanceState);
        }
    }

    public void onRecyclerViewCreated(@NonNull RecyclerView recycler, @Nullable Bundle savedInstanceState) {
    }

    @Nullable
    public final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
    }

    public void attachLoadTips(ViewGroup parent) {
        // With any other parent type no tips view is created, so on a first view the show methods
        // below do nothing.
        if (parent instanceof FrameLayout) {
            loadTipsView = new LoadTipsView(parent.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            loadTipsView.setLayoutParams(params);
            loadTipsView.setVisibility(View.GONE);
            loadTipsView.setOnRetryListener(new LoadTipsView.OnRetryListener() {
                @Override
                public void onRetry() {
                    // Routes the tap to the fragment's own onRetry rather than the listener's.
                    RecyclerFragment.this.onRetry();
                }
            });
            // Added after the recycler, so it draws above the list inside the same frame.
            parent.addView(loadTipsView);
        }
    }

    protected void onRetry() {

    }

    public void showLoading() {
        if (loadTipsView != null) {
            loadTipsView.showLoading();
        }
    }

    public void showContent() {
        if (loadTipsView != null) {
            loadTipsView.hide();
        }
    }

    public void showError(@StringRes int errorText) {
        if (loadTipsView != null) {
            loadTipsView.showIconWithRetry(
                    AppResources6.DrawableRes2.img_holder_error_style1,
                    errorText);
        }
    }

    public void showEmptyImage(@DrawableRes int image) {
        if (loadTipsView != null) {
            loadTipsView.showEmpty(image);
        }
    }
}
