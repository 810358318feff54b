/*
 * Base fragment that owns a presenter and a centered loading view. The presenter is created in
 * onCreate, handed this fragment as its view through set, and cleared in onDestroy.
 * attachLoadingView adds the loading view, and the show and hide methods then switch it between
 * spinning, an error image and an empty image.
 */
package com.bilibili.column.ui.base;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player.BaseFragment3;
import app.player.ColumnResources;

import tv.danmaku.bili.widget.LoadingImageView;

public abstract class PresenterFragment<V, T extends WeakReferenceHolder<V>> extends BaseFragment3 {
    protected T presenter;
    protected LoadingImageView loadingView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            // Unchecked cast: the subclass itself must be a V for the presenter to use it as one.
            presenter.set((V) this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected abstract T createPresenter();

    /**
     * Works only for a FrameLayout; other containers are ignored. The view is created once, hidden
     * and centered. On later calls it is first detached from its old parent, because Android
     * throws when a view that already has a parent is added again.
     */
    public void attachLoadingView(ViewGroup container) {
        if (container instanceof FrameLayout) {
            if (loadingView == null) {
                loadingView = new LoadingImageView(container.getContext());
                FrameLayout.LayoutParams loadingLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                loadingLp.gravity = Gravity.CENTER;
                loadingView.setLayoutParams(loadingLp);
                loadingView.setVisibility(View.GONE);
            } else {
                ViewGroup parentView = (ViewGroup) loadingView.getParent();
                if (parentView != null) {
                    parentView.removeView(loadingView);
                }
            }
            container.addView(loadingView);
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

    public void showSearchFailed() {
        showErrorImage(ColumnResources.DrawableRes2.img_holder_search_failed);
    }

    public void showErrorImage(@DrawableRes int res) {
        if (loadingView != null) {
            loadingView.stopLoading();
            // isShown is false while any ancestor is hidden, so this may set VISIBLE on a view
            // that already is.
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.setImageResource(res);
        }
    }

    public void showEmpty() {
        showEmptyImage(ColumnResources.DrawableRes2.img_holder_empty_style2);
    }

    /**
     * Unlike showErrorImage, this does not stop the loading animation before setting the image and
     * the empty tips.
     */
    public void showEmptyImage(@DrawableRes int res) {
        if (loadingView != null) {
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.setImageResource(res);
            loadingView.showEmptyTips();
        }
    }

    /**
     * Pairs with set in onCreate: clear is called once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.clear();
        }
    }


}
