/*
 * Extends GroupedAdapter with one footer item that shows a load-more state and asks a listener for
 * the next page. buildGroups places the subclass's groups first and the footer last. The footer
 * holder is kept so the state setters can update it without rebinding. A scroll listener,
 * registered while the adapter is attached to a RecyclerView, and a tap on the footer both lead to
 * LoadMoreListener.onLoadMore, depending on the current state.
 */
package com.bilibili.biligame.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import app.player.CallbackViewHolder;
import app.player.EndlessScrollListener;
import app.player.GroupedAdapter;
import app.player.LoadingViewHolder;
import app.player.SafeClickListener;

public abstract class LoadMoreAdapter extends GroupedAdapter {

    /**
     * newItemViewHolder checks for this view type first, so a subclass item type equal to it would
     * never reach createItemView.
     */
    public static int LOAD_MORE_VIEW_TYPE = -1000;
    private boolean loadMoreDisabled = false;
    private LoadingViewHolder loadMoreHolder;
    private LoadMoreListener loadMoreListener;
    /**
     * Holds the value last set by showNoMore (0), showLoadError (1), showRetry (2) or resetState
     * (3), and starts at 3.
     */
    private int loadMoreState = 3;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public void setLoadMoreDisabled(boolean disabled) {
        loadMoreDisabled = disabled;
        // Disabling also resets the footer to the initial state; enabling leaves the state as it
        // is.
        if (disabled) {
            resetState();
        }
    }

    private EndlessScrollListener scrollListener = new EndlessScrollListener() {
        @Override
        protected void onLoadMoreAt(int position) {
            // Positions up to 1 are ignored, as is every call while loading more is disabled.
            if (loadMoreDisabled || position <= 1) return;
            // In the error or no-more state the footer is only set again to that same state, and
            // no load starts.
            if (!(loadMoreState == 3 || loadMoreState == 2)) {
                if (loadMoreState == 1) {
                    showLoadError();
                } else if(loadMoreState == 0){
                    showNoMore();
                }
                return;
            }

            // The state moves to the no-more value before the listener runs. Further scroll
            // callbacks therefore stop here until resetState or showRetry is called.
            showNoMore();
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    };

    protected abstract void onAttachLoadMore(GroupedAdapter.GroupBuilder builder);

    public abstract void bindItem(CallbackViewHolder holder, int position);

    @Override
    protected void buildGroups(GroupedAdapter.GroupBuilder builder) {
        onAttachLoadMore(builder);
        // One footer item is appended after the subclass's groups on every build, even when those
        // groups are empty.
        builder.addGroup(1, LOAD_MORE_VIEW_TYPE);
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        CallbackViewHolder holder;
        if (viewType == LOAD_MORE_VIEW_TYPE) {
            // The latest footer holder is remembered so the show methods can push a new state
            // straight to it.
            holder = loadMoreHolder = LoadingViewHolder.create(parent, this);
        } else {
            holder = createItemView(parent, viewType);
        }
        return holder;
    }

    public abstract CallbackViewHolder createItemView(ViewGroup parent, int viewType);

    @Override
    public void bindView(CallbackViewHolder holder, int position, View itemView) {
        // The footer is bound from loadMoreState rather than from data, so every rebind shows the
        // current state.
        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).setState(loadMoreState);
        } else {
            bindItem(holder, position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The listener is added per attached RecyclerView and removed on detach, so a detached
        // adapter gets no load-more scroll calls.
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // 绑定加载更多的点击事件
        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).itemView.setOnClickListener(new SafeClickListener(view -> {
                // A footer tap only loads after showRetry; in any other state it does nothing.
                if (loadMoreListener != null && loadMoreState == 2) {
                    loadMoreListener.onLoadMore();
                }
            }));
        }
    }

    public void showLoadError() {
        loadMoreState = 1;

        if (loadMoreHolder != null) {
            loadMoreHolder.setState(loadMoreState);
        }
    }

    public void showNoMore() {
        loadMoreState = 0;

        if (loadMoreHolder != null) {
            loadMoreHolder.setState(loadMoreState);
        }
    }

    public void showRetry(){
        loadMoreState = 2;

        if (loadMoreHolder != null) {
            loadMoreHolder.setState(loadMoreState);
        }
    }

    public void resetState(){
        loadMoreState = 3;

        if (loadMoreHolder != null) {
            loadMoreHolder.setState(loadMoreState);
        }
    }

    public void setListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public boolean isRetryState() {
        return loadMoreState == 2;
    }

}
