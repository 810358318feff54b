/*
 * Shows every adapter item as a direct child of a linear layout, using RecyclerView view holders
 * but without scrolling or holder reuse. The adapter supplies holders, view types and binding.
 * This view creates one holder per position and stores the holder and view type under a key taken
 * from the item view. On change notifications it rebinds, replaces, inserts or removes children at
 * the matching indices. Child index is taken as adapter position, so notifications must match the
 * adapter's data.
 */
package com.bilibili.app.comm.comment2.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import android.util.SparseArray;

public final class FakeRecyclerView extends LinearLayout {
    /**
     * Must be set through setAdapter before any reload or notification.
     */
    private FakeRecyclerAdapter adapter;
    /**
     * Maps each attached view's key to the type it was created for.
     */
    private final SparseIntArray viewTypes = new SparseIntArray();
    private final SparseArray<RecyclerView.ViewHolder> viewCache = new SparseArray<>();

    public FakeRecyclerView(Context context) {
        super(context);
        init();
    }

    public FakeRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FakeRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    /**
     * Clears old children first, while the old adapter still gets onViewDetached for its holders.
     * On the first call the cache is empty, so a null adapter is never touched.
     */
    public void setAdapter(FakeRecyclerAdapter adapter) {
        recycleAllViews();
        this.adapter = adapter;
        reloadAll();
    }

    /**
     * Rebuilds every child from scratch, creating a new holder for each item.
     */
    public void reloadAll() {
        recycleAllViews();
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            attachView(i);
        }
    }

    /**
     * A child whose stored type differs from the adapter's current type is replaced. Otherwise its
     * cached holder is rebound in place. Positions with no child are skipped.
     */
    public final void onItemsChanged(int position, int count) {
        int end = position + count;
        while (position < end) {
            View view = getChildAt(position);
            if (view != null) {
                int key = viewKey(view);
                boolean typeChanged = adapter.getItemViewType(position) != viewTypes.get(key);
                if (typeChanged) {
                    detachView(position);
                    attachView(position);
                } else {
                    RecyclerView.ViewHolder v = viewCache.get(key);
                    adapter.onBindViewHolder(v, position);
                }
            }
            position++;
        }
    }

    /**
     * Each insert shifts later children down by one, so positions are filled in ascending order.
     */
    public final void onItemsInserted(int position, int count) {
        int end = position + count;
        while (position < end) {
            attachView(position);
            position++;
        }
    }

    /**
     * Removes the child at the same index count times, because each removal shifts the next child
     * into that index. For example, position 2 and count 3 removes the children that first sat at
     * 2, 3 and 4.
     */
    public final void onItemsRemoved(int position, int count) {
        int end = position + count;
        int next = position;
        while (next < end) {
            detachView(position);
            next++;
        }
    }

    /**
     * Detach callbacks reach every cached holder before the key maps are cleared.
     */
    private void recycleAllViews() {
        removeAllViews();
        int size = viewCache.size();
        for (int i = 0; i < size; i++) {
            RecyclerView.ViewHolder v = viewCache.valueAt(i);
            adapter.onViewDetached(v);
        }
        viewCache.clear();
        viewTypes.clear();
    }

    private void attachView(int position) {
        int viewType = adapter.getItemViewType(position);
        RecyclerView.ViewHolder v = adapter.onCreateViewHolder(this, viewType);
        // A null holder is skipped and adds no child.
        if (v != null) {
            View itemView = v.itemView;
            addView(itemView, position);
            int key = viewKey(itemView);
            viewTypes.put(key, viewType);
            viewCache.put(key, v);
            adapter.onViewAttached(v);
            // The attach callback runs before the first bind.
            adapter.onBindViewHolder(v, position);
        }
    }

    private void detachView(int position) {
        View view = getChildAt(position);
        int key = viewKey(view);
        removeViewAt(position);
        RecyclerView.ViewHolder v = viewCache.get(key);
        adapter.onViewDetached(v);
        viewCache.remove(key);
        viewTypes.delete(key);
    }

    /**
     * Keys come from the item view's hashCode.
     */
    private int viewKey(View view) {
        return view.hashCode();
    }

    public static abstract class FakeRecyclerAdapter<VH extends RecyclerView.ViewHolder> {

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public void onViewAttached(VH holder) {
        }

        public void onViewDetached(VH holder) {
        }

        /**
         * By default every item has type 0, so onItemsChanged only rebinds.
         */
        public int getItemViewType(int position) {
            return 0;
        }
    }
}
