/*
 * Base recycler list fragment that adds a status overlay and load-on-scroll. Subclasses answer
 * isLoadingEnabled and hasMoreData and do the work in onLoadMore. The scroll listener calls
 * onLoadMore when the last adapter item is on screen, and the error state's click calls it again
 * through retry. The loading, empty and error states all reuse one inflated view, switching its
 * spinner, text and click handler.
 */
package com.bilibili.column.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bilibili.lib.ui.LegacyRecyclerFragment;
import app.player.ColumnResources;

import tv.danmaku.bili.widget.LoadingImageView;

public abstract class BaseListFragment extends LegacyRecyclerFragment {
    protected View loadingView;

    /**
     * Used by the error state's click handler; it simply requests the next load.
     */
    void retry() {
        onLoadMore();
    }

    @Override
    public void onViewCreated(RecyclerView view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Inflated only once and not cleared in onDestroyView, so it survives view recreation. It
        // is inflated against the root for layout params only, not attached, and starts hidden.
        if (loadingView == null) {
            loadingView = LayoutInflater.from(getContext()).inflate(ColumnResources.layout.bili_app_layout_loading_view,
                    (ViewGroup) getView(), false);
            hideLoadingView();
        }
        // Added on each view creation and removed in onDestroyView, so listeners do not pile up on
        // recreated lists.
        view.addOnScrollListener(scrollListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getRecyclerView() != null) {
            getRecyclerView().removeOnScrollListener(scrollListener);
        }
    }


    @Override
    public void addLoadingView(ViewGroup parent) {
        if (parent instanceof FrameLayout) {
            if (mLoadingView == null) {
                mLoadingView = new LoadingImageView(parent.getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                mLoadingView.setLayoutParams(params);
                mLoadingView.setVisibility(View.GONE);
                parent.addView(mLoadingView);
            } else {
                if (mLoadingView.getParent() != null) {
                    ((ViewGroup) mLoadingView.getParent()).removeView(mLoadingView);
                }
                parent.addView(mLoadingView);
            }
        }
    }

    public void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showLoadingState() {
        if (loadingView != null) {
            // Clearing the listener stops taps from retrying while a load is shown.
            loadingView.setOnClickListener(null);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(ColumnResources.id.loading).setVisibility(View.VISIBLE);
            ((TextView) loadingView.findViewById(ColumnResources.id.text1)).setText(ColumnResources.string.column_loading);
        }
    }

    public void showEmptyState() {
        if (loadingView != null) {
            loadingView.setOnClickListener(null);
            loadingView.setVisibility(View.VISIBLE);
            // The empty state hides the spinner and shows the no-data text, with no click action.
            loadingView.findViewById(ColumnResources.id.loading).setVisibility(View.GONE);
            ((TextView) loadingView.findViewById(ColumnResources.id.text1)).setText(ColumnResources.string.column_list_no_data_tips);
        }
    }

    public void showErrorState() {
        if (loadingView != null) {
            // Only the error state is clickable, and a tap retries the load.
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retry();
                }
            });
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(ColumnResources.id.loading).setVisibility(View.GONE);
            ((TextView) loadingView.findViewById(ColumnResources.id.text1)).setText(ColumnResources.string.column_load_failed_with_click);
        }
    }

    /**
     * onScrolled fires on every scroll step. While the last item stays visible, onLoadMore can be
     * called repeatedly until isLoadingEnabled or hasMoreData returns false.
     */
    protected RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleCount = recyclerView.getChildCount();
            if (visibleCount > 0 && isLoadingEnabled()) {
                View lastVisibleItem = recyclerView.getChildAt(visibleCount - 1);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                int position = recyclerView.getChildAdapterPosition(lastVisibleItem);
                // Example: with 20 items the tail is adapter position 19; the last attached child
                // being at 19 means the end is on screen.
                boolean isTail = position == adapter.getItemCount() - 1;
                if (isTail && hasMoreData()) {
                    onLoadMore();
                }
            }
        }
    };

    /**
     * Checked first; false stops any load-more check on scroll.
     */
    protected abstract boolean isLoadingEnabled();

    protected abstract boolean hasMoreData();

    protected abstract void onLoadMore();

}
