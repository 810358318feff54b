/*
 * List screen without swipe refresh. It builds its own FrameLayout root with id frame, inflates
 * the recycler layout into it and obtains a LoadingImageView from LoadingImageView.create on that
 * frame. The hook and the loading, error and empty methods follow the same pattern as the
 * deprecated variant. showStatus additionally sets custom tip text and a custom image.
 */
package com.bilibili.lib.ui;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.danmaku.bili.widget.LoadingImageView;

public abstract class LoadingRecyclerFragment extends BaseFragment {

    protected LoadingImageView loadingView;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.frame);
        // The root fills its container in both directions.
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Because a root is passed, the inflated layout is attached to the frame directly.
        inflater.inflate(R.layout.bili_app_layout_recyclerview, frame);
        loadingView = LoadingImageView.create(frame);

        return frame;
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Throws if the layout has no view with id recycler. Otherwise the found list is handed to
        // the subclass hook.
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        if (recyclerView == null) {
            throw new NullPointerException("RecyclerView not found");
        }
        onViewCreated(recyclerView, savedInstanceState);
    }

    public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {

    }

    /**
     * Returns null before onViewCreated has run. Nothing in this class clears it afterwards.
     */
    public final RecyclerView getRecyclerView() {
        return recyclerView;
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
            loadingView.stopLoading();
        }
    }

    /**
     * The image is always ic_load_empty. Use showStatus for a different image or text.
     */
    public void showEmpty() {
        if (loadingView != null) {
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.setImageResource(R.drawable.ic_load_empty);
            loadingView.showEmptyTips();
        }
    }

    /**
     * 设置空态
     * @param strRes 文字资源,为0时重置文字
     * @param imageRes 图片资源,为0时重置图片
     */
    public void showStatus(@StringRes int strRes, @DrawableRes int imageRes) {
        // Example: showStatus(0, 0) resets both the image and the text to their defaults. A string
        // id with 0 for the image sets the text and resets the image. Unlike showEmpty, this never
        // calls showEmptyTips.
        if (loadingView != null) {
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (imageRes != 0) {
                loadingView.setImageResource(imageRes);
            } else {
                loadingView.resetImage();
            }

            if (strRes != 0) {
                loadingView.setTipsText(strRes);
            } else {
                loadingView.resetTipsText();
            }
        }
    }


}
