package com.bilibili.bplus.followingcard.widget.recyclerView;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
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

    private LinearLayoutManager layoutManager;
    private boolean loadRequested;
    private boolean hasMore = true;
    private final Set<Object> exposed = new HashSet<>();

    public CardListAdapter(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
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
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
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
}
