package com.bilibili.biligame.widget;

import android.view.View;

import app.player.BaseLoadingAdapter;
import app.player.CallbackViewHolder;
import app.player.ItemAdapter2;

import java.util.ArrayList;
import java.util.List;

/**
 * The game center's paged list adapter: its items, page by page, above BaseLoadingAdapter's
 * loading footer. A page shorter than the page size is the last one. Each item row is an
 * {@link ItemViewHolder} that binds the item at its position.
 */
public abstract class BaseListAdapter<T> extends BaseLoadingAdapter {
    /** The view type of the item rows. */
    public static final int TYPE_ITEM = 0;

    protected final List<T> items = new ArrayList<>();
    private final int pageSize;

    public BaseListAdapter() {
        this(20);
    }

    public BaseListAdapter(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    protected void configureAdapter(GroupBuilder builder) {
        builder.addGroup(items.size(), TYPE_ITEM);
    }

    @Override
    protected void bindItem(CallbackViewHolder holder, int position, View view) {
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder<?>) holder).bindItem(items.get(getPositionInGroup(position)));
        }
    }

    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        refresh();
    }

    public void appendItems(List<T> newItems) {
        if (newItems != null) {
            items.addAll(newItems);
            refresh();
        }
    }

    /** Takes one item out of the list (a deleted comment, an unfavoured strategy). */
    public void removeItem(T item) {
        if (items.remove(item)) {
            refresh();
        }
    }

    /** Page 1 (or a cleared list) replaces the items, a later page adds to them. */
    public void setPage(int pageIndex, List<T> items, boolean clear) {
        if (pageIndex <= 1 || clear) {
            setItems(items);
        } else {
            appendItems(items);
        }
        if (items == null || items.size() < pageSize) {
            showNoMore();
        } else {
            hideLoading();
        }
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** A row of the list: it shows the item that {@link #bindItem} hands it. */
    public abstract static class ItemViewHolder<T> extends CallbackViewHolder {
        public ItemViewHolder(View itemView, ItemAdapter2 adapter) {
            super(itemView, adapter);
        }

        public abstract void bindItem(Object item);
    }
}
