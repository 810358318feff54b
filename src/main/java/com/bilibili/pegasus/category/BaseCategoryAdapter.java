/*
 * Drives a RecyclerView of text tags where at most one tag is highlighted as selected. Each bound
 * item view gets the shared click listener and a tag holding its position. A click reads that
 * position back, moves the selection through selectPosition so both the old and new rows rebind
 * with the right selected state, and then reports the position to the listener. Subclasses only
 * turn an item into its display title through getTitle; items come from setItems.
 */
package com.bilibili.pegasus.category;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.AppResources4;
import app.player.RecyclerAdapterBase;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCategoryAdapter<T> extends RecyclerView.Adapter<RecyclerAdapterBase.ViewHolderBase> {
    /**
     * -1 matches no row, so no item binds as selected until selectPosition is first called.
     */
    private int selectedPosition = -1;
    private List<T> items;
    private OnTagSelectedListener listener;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(true);
            // The tag was set to the adapter position as an Integer in onBindViewHolder, so this
            // unboxing depends on the view having been bound at least once.
            int position = (int) v.getTag();
            selectPosition(position);

            if (listener != null) {
                // selectPosition has just set selectedPosition to the clicked position, so the
                // listener receives that same index.
                listener.onTagSelected(selectedPosition);
            }
        }
    };

    BaseCategoryAdapter() {
        // Stable ids come from getItemId, which returns the position itself.
        setHasStableIds(true);
        items = new ArrayList<>();
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        if (10 == viewType) {
            return TagViewHolder.create(parent);
        }

        // getItemViewType only ever reports 10, so this null is not reached for items of this
        // adapter.
        return null;
    }

    // every tag item uses the same view type
    @Override
    public int getItemViewType(int index) {
        return 10;
    }

    @Override
    public void onBindViewHolder(RecyclerAdapterBase.ViewHolderBase holder, int position) {
        holder.itemView.setOnClickListener(clickListener);
        // The click listener recovers the row from this tag, so it holds the position at the last
        // bind.
        holder.itemView.setTag(position);
        // Selection is recomputed on every bind, so a recycled view never carries the highlight of
        // the row it showed before.
        holder.itemView.setSelected(selectedPosition == position);
        // The title is passed as an Object; TagViewHolder.bindData calls toString on it, so
        // getTitle must not return null.
        holder.bindData(getTitle(getItem(position)));
    }

    private T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected abstract String getTitle(T t);

    public void selectPosition(int position) {
        // Reselecting the current position skips the old-position call but still reaches
        // notifyItemChanged(position). On the first selection, lastSelect is -1.
        if (selectedPosition != position) {

            int lastSelect = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(lastSelect);
        }
        notifyItemChanged(position);
    }

    void setListener(OnTagSelectedListener l) {
        listener = l;
    }

    /**
     * A null or empty list is ignored and the current items stay. Otherwise the caller's list
     * object itself is kept, not a copy, and the whole list is redrawn.
     */
    public void setItems(List<T> it) {
        if (it != null && !it.isEmpty()) {
            items = it;
            notifyDataSetChanged();
        }
    }

    interface OnTagSelectedListener {
        void onTagSelected(int position);
    }

    private static class TagViewHolder extends RecyclerAdapterBase.ViewHolderBase {
        TagViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object data) {
            ((TextView) itemView).setText(data.toString());
        }

        static TagViewHolder create(ViewGroup parent) {
            // bindData casts itemView to TextView, so the root of this inflated layout must be a
            // TextView. attachToRoot is false because RecyclerView attaches the view itself.
            return new TagViewHolder(LayoutInflater.from(parent.getContext()).inflate(AppResources4.LayoutIds.bili_app_layout_tag_item, parent, false));
        }
    }
}
