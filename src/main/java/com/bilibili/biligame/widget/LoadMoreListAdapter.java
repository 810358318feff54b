/*
 * Paged list adapter that keeps its items in one group and tracks a load state: empty, loading, no
 * more, error or idle. replaceItems resets the list and page cache, while appendItems merges a new
 * page through ListUtils.reassembleList and the cache. An EndlessScrollListener added on attach
 * uses the state to show the loading row, report no more, or retry through LoadStateListener. The
 * state setters notify the listener whenever the list leaves the empty state.
 */
package com.bilibili.biligame.widget;

import android.support.v7.widget.RecyclerView;

import app.player.BaseLoadingAdapter;
import app.player.CallbackViewHolder;
import app.player.EndlessScrollListener;
import app.player.GroupedAdapter;
import app.player.ItemAdapter2;
import app.player.ListUtils;
import app.player.LoadingViewHolder;
import app.player.SparseArrayCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 带分页加载的list数据源
 */
public abstract class LoadMoreListAdapter<T> extends BaseLoadingAdapter implements ItemAdapter2.ItemListener {

    private LoadStateListener loadStateListener;

    // 数据源
    protected List<T> items = new ArrayList<>();


    // load more
    private int loadState = 0; // -1: empty; 0: loading; 1: no more; 2: error; 3: idle
    private boolean loadMoreEnabled = true;
    private SparseArrayCompat<List<T>> pageCache;
    // 加载更多监听
    private EndlessScrollListener scrollListener = new EndlessScrollListener() {
        // Runs when scrolling nears the end; if load more is disabled, page 0 is ignored. Idle or
        // error show loading and ask the listener to retry, no more shows the end row again, and
        // loading only redisplays the loading row.
        @Override
        protected void onLoadMoreAt(int page) {
            if (loadMoreEnabled || page != 0) {
                if (loadState == 3 || loadState == 2) {
                    showLoading();
                    if (loadStateListener != null) {
                        loadStateListener.onRetry();
                    }
                } else if (loadState == 1) {
                    // 不再加载
                    showNoMore();
                } else if (loadState == 0) {
                    showLoading();
                }
            }
        }
    };


    public LoadMoreListAdapter() {
        pageCache = new SparseArrayCompat<>();
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean hasPage(int page) {
        return pageCache != null && pageCache.indexOfKey(page) >= 0;
    }

    /**
     * With 10 old items and 6 new, items 6 to 9 are reported removed and 0 to 5 changed; a longer
     * list triggers a full refresh. The cache then holds only this page, so later appends start
     * over from it.
     */
    public void replaceItems(int page, List<T> newItems) {
        if (newItems != null) {
            int old = items.size();
            int size = newItems.size();
            items.clear();
            items.addAll(newItems);
            rebuild(false);
            if (old > size) {
                notifyItemRangeRemoved(size, old - size);
                notifyItemRangeChanged(0, size);
            } else if (old < size) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeChanged(0, size);
            }
            // 添加缓存
            pageCache.clear();
            pageCache.put(page, newItems);
        }
    }

    public void appendItems(int page, List<T> list) {
        // The reassembled collection replaces items completely; oldCount holds how many items it
        // added over the previous size, e.g. 20 to 30 inserts 10 at position 20.
        Collection<T> appendList = ListUtils.reassembleList(page, list, pageCache);
        if (appendList != null) {
            // clear data,insert from cache
            int old = items.size();
            items.clear();
            items.addAll(appendList);
            int oldCount = items.size() - old;
            if (oldCount > 0) {
                rebuild(false);
                notifyItemRangeInserted(old, oldCount);
            } else {
                // A list that did not grow, including one that shrank, is redrawn with refresh
                // instead of an insert notification.
                refresh();
            }
        }
    }


    @Override
    protected void configureAdapter(GroupedAdapter.GroupBuilder builder) {
        // All items form a single group, so row positions equal positions in items.
        builder.addGroup(items.size(), 0);
    }

    @Override
    public void showNoMore() {
        // An empty list takes the empty state and calls super.hideLoading directly, so this
        // class's hideLoading cannot overwrite -1 with idle.
        if (items.isEmpty()) {
            loadState = -1;
            if (loadStateListener != null) {
                loadStateListener.onEmptyStateChanged(true);
            }
            super.hideLoading();
        } else {
            // Leaving the empty state is reported only once, on the change from -1; the same check
            // appears in showLoading and showError.
            if (loadState == -1 && loadStateListener != null) {
                loadStateListener.onEmptyStateChanged(false);
            }
            loadState = 1;
            super.showNoMore();
        }
    }

    @Override
    public void showLoading() {
        if (loadState == -1 && loadStateListener != null) {
            loadStateListener.onEmptyStateChanged(false);
        }
        loadState = 0;
        super.showLoading();
    }

    @Override
    public void showError() {
        if (loadState == -1 && loadStateListener != null) {
            loadStateListener.onEmptyStateChanged(false);
        }
        loadState = 2;
        super.showError();
    }

    @Override
    public void hideLoading() {
        loadState = 3;
        super.hideLoading();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // 绑定加载更多
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder viewHolder) {
        super.onViewHolderCreated(viewHolder);
        // Tapping the loading row retries only in the error state; taps while loading or after no
        // more are ignored.
        if (viewHolder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) viewHolder).itemView.setOnClickListener(v -> {
                // retry
                if (loadStateListener != null && loadState == 2) {
                    loadStateListener.onRetry();
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // 解绑加载更多
        recyclerView.removeOnScrollListener(scrollListener);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void setListener(LoadStateListener loadStateListener) {
        this.loadStateListener = loadStateListener;
    }

    public interface LoadStateListener {

        void onRetry();

        void onEmptyStateChanged(boolean empty);

    }


}
