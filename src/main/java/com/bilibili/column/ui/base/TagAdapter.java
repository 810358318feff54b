/*
 * Adapter for a row of text tags with at most one selected. Each tag is bound with its position as
 * the view tag and a shared click listener. A click updates the selected position, refreshes the
 * old and new rows, and reports the new position to the listener. Labels come from the subclass's
 * getLabel, and item ids are the positions themselves.
 */
package com.bilibili.column.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ColumnResources;
import app.player.RecyclerAdapterBase;

import java.util.ArrayList;
import java.util.List;

public abstract class TagAdapter<T> extends RecyclerView.Adapter {
    private List<T> items;
    private int selectedPosition = -1;
    private OnTagSelectListener selectListener;

    public TagAdapter() {
        // Stable ids are plain positions (see getItemId), so a tag's id follows its place in the
        // list, not its content.
        setHasStableIds(true);
        items = new ArrayList<>();
    }

    protected abstract String getLabel(T t);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagViewHolder(parent, viewType);
    }

    /**
     * Only type 10, the sole type getItemViewType returns, gets a holder; any other type yields
     * null.
     */
    public RecyclerAdapterBase.ViewHolderBase createTagViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 10) {
            return TagViewHolder.create(parent);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RecyclerAdapterBase.ViewHolderBase) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return 10;
    }

    /**
     * The selected look is recomputed from selectedPosition on each bind, so a recycled row does
     * not keep the look of its previous position.
     */
    public void bindViewHolder(RecyclerAdapterBase.ViewHolderBase holder, int position) {
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setTag(position);
        holder.itemView.setSelected(selectedPosition == position);
        holder.bindData(getLabel(getItem(position)));
    }

    /**
     * Reads back the position stored as the tag in bindViewHolder and passes it on as the new
     * selection.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(true);
            int position = (int) v.getTag();
            setSelectedPosition(position);
            if (selectListener != null) {
                selectListener.onTagSelected(selectedPosition);
            }
        }
    };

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

    /**
     * Refreshes the previous row only when the position changes, and always refreshes the new one.
     * Moving from 2 to 5 refreshes rows 2 and 5, while tapping 5 again refreshes only 5.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (this.selectedPosition != selectedPosition) {
            int lastSelectedPosition = this.selectedPosition;
            this.selectedPosition = selectedPosition;
            notifyItemChanged(lastSelectedPosition);
        }
        notifyItemChanged(selectedPosition);
    }

    public void setSelectListener(OnTagSelectListener selectListener) {
        this.selectListener = selectListener;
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
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new TagViewHolder(inflater.inflate(ColumnResources.LayoutRes2.bili_column_layout_tag_item, parent, false));
        }
    }

    /**
     * Null or empty lists are ignored, so the current tags stay. The given list is stored as is,
     * not copied, so later changes the caller makes to it are seen here.
     */
    public void setItems(List<T> items) {
        if (items != null && !items.isEmpty()) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    public interface OnTagSelectListener {
        void onTagSelected(int tagPosition);
    }
}
