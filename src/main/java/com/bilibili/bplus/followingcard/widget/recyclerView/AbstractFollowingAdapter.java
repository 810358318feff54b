package com.bilibili.bplus.followingcard.widget.recyclerView;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.player.FollowingCardFragment;
import app.player.TypedItem;

/**
 * A list of typed items whose rows are made by card delegates: each item's getType() picks the
 * delegate registered under that view type. The delegates are registered in onAttachContext,
 * which the constructor calls.
 */
public abstract class AbstractFollowingAdapter<T extends TypedItem> extends RecyclerView.Adapter<CardViewHolder> {

    public List<T> mediaList;
    private final SparseArray<BaseCardAdapter> delegates = new SparseArray<>();

    public AbstractFollowingAdapter(FollowingCardFragment fragment) {
        this(fragment, new ArrayList<>());
    }

    public AbstractFollowingAdapter(FollowingCardFragment fragment, List<T> list) {
        this(fragment, list, true);
    }

    public AbstractFollowingAdapter(FollowingCardFragment fragment, List<T> list, boolean openDetailInside) {
        mediaList = list != null ? list : new ArrayList<>();
        onAttachContext(fragment);
    }

    /**
     * For a list on another kind of page, whose subclass registers its delegates itself.
     */
    protected AbstractFollowingAdapter(List<T> list) {
        mediaList = list;
    }

    public abstract void onAttachContext(FollowingCardFragment fragment);

    public void addDelegate(int viewType, BaseCardAdapter delegate) {
        delegates.put(viewType, delegate);
        delegate.onAttachAdapter(this);
    }

    @Nullable
    public BaseCardAdapter getDelegate(int viewType) {
        return delegates.get(viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return mediaList.get(position).getType();
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseCardAdapter delegate = delegates.get(viewType);
        if (delegate == null) {
            throw new IllegalStateException("no card delegate for view type " + viewType);
        }
        return delegate.createViewHolder(parent, mediaList);
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        onBindViewHolder(holder, position, new ArrayList<>());
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position, @NonNull List<Object> payloads) {
        BaseCardAdapter delegate = delegates.get(holder.getItemViewType());
        if (delegate != null) {
            delegate.bindItem(mediaList.get(position), holder, payloads);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull CardViewHolder holder) {
        BaseCardAdapter delegate = delegates.get(holder.getItemViewType());
        if (delegate != null) {
            delegate.onViewAttached(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull CardViewHolder holder) {
        BaseCardAdapter delegate = delegates.get(holder.getItemViewType());
        if (delegate != null) {
            delegate.onViewDetached(holder);
        }
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    public int getTotalCount() {
        return mediaList.size();
    }

    public List<T> getDataList() {
        return mediaList;
    }

    public List<T> getCards() {
        return mediaList;
    }

    @Nullable
    public T getItemAt(int position) {
        return position >= 0 && position < mediaList.size() ? mediaList.get(position) : null;
    }

    /**
     * The type of the item at position, or -1 where there is none.
     */
    public int getCardTypeAt(int position) {
        T item = getItemAt(position);
        return item != null ? item.getType() : -1;
    }

    /**
     * The position of the first item of this type, or -1.
     */
    public int findCardPosition(int type) {
        for (int i = 0; i < mediaList.size(); i++) {
            if (mediaList.get(i) != null && mediaList.get(i).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    public void appendItems(List<T> items) {
        int start = mediaList.size();
        mediaList.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void insertCard(int position, T item) {
        mediaList.add(position, item);
        notifyItemInserted(position);
    }

    public void insertCards(int position, List<T> items) {
        mediaList.addAll(position, items);
        notifyItemRangeInserted(position, items.size());
    }

    public void removeItem(int position) {
        if (position >= 0 && position < mediaList.size()) {
            mediaList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void notifyCardsRemoved(int position, int count) {
        notifyItemRangeRemoved(position, count);
    }

    public void updateCard(int position) {
        notifyItemChanged(position);
    }

    public void updateCardWithPayload(int position, Object payload) {
        notifyItemChanged(position, payload);
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    /**
     * Replaces the items with these and redraws the list.
     */
    public void setData(@Nullable List<T> items) {
        mediaList = items != null ? new ArrayList<>(items) : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void resetData() {
        mediaList.clear();
        notifyDataSetChanged();
    }

    /** Which side of a position findSection looks at. */
    public enum FindMode { BEGIN, END }

    /** The range of items (with a sub-range) that one block of the list spans, such as the recommended users. */
    @Nullable
    private DataSection section;

    public void setSection(@Nullable DataSection section) {
        this.section = section;
    }

    /** The section that begins at or after position (BEGIN) or ends at or before it (END); null if none. */
    @Nullable
    public DataSection findSection(int position, FindMode mode) {
        if (section == null) {
            return null;
        }
        boolean found = mode == FindMode.BEGIN ? section.start >= position : section.end <= position;
        return found ? section : null;
    }
}
