package com.bilibili.norraria.videoliveplayer.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bilibili.lib.ui.BaseFragment;

import tv.danmaku.bili.widget.LoadingImageView;

/**
 * A page whose content (createContentView) sits under a loading image: showLoading turns it,
 * setLoadingMode(false) and setImage leave a still image there, whose click calls onImageClicked.
 */
public abstract class LoadingImageFragment extends BaseFragment {

    private LoadingImageView loadingView;
    private boolean loading;

    protected abstract View createContentView(LayoutInflater inflater, @Nullable Bundle savedInstanceState);

    /** A click on the still image (after a failure); nothing by default. */
    protected void onImageClicked() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.addView(createContentView(inflater, savedInstanceState));
        loadingView = LoadingImageView.create(root);
        loadingView.setVisibility(View.GONE);
        loadingView.setOnClickListener(v -> {
            if (!loading) {
                onImageClicked();
            }
        });
        return root;
    }

    protected void showLoading() {
        setLoadingMode(true);
    }

    protected void hideLoading() {
        loading = false;
        loadingView.stopLoading();
    }

    protected void setLoadingMode(boolean loadingMode) {
        loading = loadingMode;
        if (loadingMode) {
            loadingView.startLoading();
        } else {
            loadingView.stopLoading();
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    protected void setImage(int resId) {
        loadingView.setImageResource(resId);
    }
}
