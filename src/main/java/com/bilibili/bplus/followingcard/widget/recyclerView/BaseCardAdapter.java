package com.bilibili.bplus.followingcard.widget.recyclerView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import java.util.List;

import app.player.TypedItem;

/**
 * One card type of an {@link AbstractFollowingAdapter}: makes the row's holder and binds an item
 * of the adapter's list to it. The adapter registers it under a view type with addDelegate.
 */
public abstract class BaseCardAdapter<T> {

    protected Context context;
    private AbstractFollowingAdapter adapter;

    public BaseCardAdapter(Context context) {
        this.context = context;
    }

    public void onAttachAdapter(AbstractFollowingAdapter adapter) {
        this.adapter = adapter;
    }

    public AbstractFollowingAdapter getAdapter() {
        return adapter;
    }

    /**
     * list is the adapter's whole data list; a listener reads the holder's item from it by the
     * holder's position at click time.
     */
    @NonNull
    protected abstract CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<T> list);

    protected void onBindViewHolder(T item, @NonNull CardViewHolder holder, @NonNull List<Object> payloads) {
    }

    /**
     * The adapter binds each row through this; it hands the item on to onBindViewHolder.
     */
    @SuppressWarnings("unchecked")
    protected void bindItem(@NonNull TypedItem item, @NonNull CardViewHolder holder, @NonNull List payloads) {
        onBindViewHolder((T) item, holder, payloads);
    }

    protected void onViewAttached(@NonNull CardViewHolder holder) {
    }

    protected void onViewDetached(@NonNull CardViewHolder holder) {
    }

    /**
     * Runs callback with the holder's adapter position, unless the holder has none (-1).
     */
    protected void runForPosition(CardViewHolder holder, PositionCallback callback) {
        int position = holder.getAdapterPosition();
        if (position >= 0) {
            callback.run(position);
        }
    }

    public interface PositionCallback {
        void run(int position);
    }
}
