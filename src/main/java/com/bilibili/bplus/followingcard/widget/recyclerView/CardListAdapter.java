package com.bilibili.bplus.followingcard.widget.recyclerView;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A card list's scroll listener: asks for the next page when the last visible row nears the end of
 * the list (once per page: showLoadMore lets it ask again, resetLoadState starts over), and tells
 * of each card of the exposure list the first time its row is shown.
 */
public abstract class CardListAdapter extends RecyclerView.OnScrollListener {
    /**
     * Rows before the end at which the next page is asked for.
     */
    private static final int PRELOAD_ROWS = 3;

    private RecyclerView.LayoutManager layoutManager;
    private boolean loadRequested;
    private boolean hasMore = true;
    private final Set<Object> exposed = new HashSet<>();

    public CardListAdapter(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore();

    public abstract int getItemTotal();

    protected void onItemExposed(Object data) {
    }

    @NonNull
    protected abstract List<FollowingCard> getExposureList();

    /**
     * A page came in: the next scroll to the end may ask for another.
     */
    public void showLoadMore() {
        loadRequested = false;
    }

    /**
     * False once the last page is in: no further page is asked for until it is set again.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * The list is refreshed: paging and exposure start over.
     */
    public void resetLoadState() {
        loadRequested = false;
        exposed.clear();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (layoutManager == null) return;
        int first;
        int last;
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // A staggered grid (the topic's picture and clip tabs) spans the columns' extremes.
            StaggeredGridLayoutManager grid = (StaggeredGridLayoutManager) layoutManager;
            first = min(grid.findFirstVisibleItemPositions(null));
            last = max(grid.findLastVisibleItemPositions(null));
        } else if (layoutManager instanceof LinearLayoutManager) {
            first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else {
            return;
        }
        List<FollowingCard> cards = getExposureList();
        for (int i = Math.max(first, 0); i <= last && i < cards.size(); i++) {
            FollowingCard card = cards.get(i);
            if (card != null && exposed.add(card)) {
                onItemExposed(card);
            }
        }
        int total = getItemTotal();
        if (dy > 0 && hasMore && !loadRequested && total > 0 && last >= total - PRELOAD_ROWS) {
            loadRequested = true;
            onLoadMore();
        }
    }

    private static int min(int[] positions) {
        int result = -1;
        for (int p : positions) {
            if (p >= 0 && (result < 0 || p < result)) {
                result = p;
            }
        }
        return result;
    }

    private static int max(int[] positions) {
        int result = -1;
        for (int p : positions) {
            result = Math.max(result, p);
        }
        return result;
    }
}
