/*
 * Lays out a row of child views from a list of strings: one decorative spacer image first, then
 * one text view per string. setItems copies the list and calls relayout(). The layout then asks
 * getItemCount and getItemType for each position, createView builds a holder for that type, and
 * bindView fills it. Position 0 is always the spacer, so every text position is shifted by one
 * when it reads the list.
 */
package com.bilibili.biligame.ui.strategy.category;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.R;

import com.bilibili.biligame.widget.ChildViewLayout;

import java.util.ArrayList;
import java.util.List;

public class StrategyCategoryAdapter2 extends ChildViewLayout {

    /**
     * View-type codes returned by getItemType and matched in createView: the spacer is 123 and
     * each text item is 124.
     */
    private final int TYPE_SPACER = 123;
    private final int TYPE_INDEX = TYPE_SPACER + 1;

    /**
     * A copy owned by this layout, so later changes to the caller's list do not reach it until
     * setItems is called again.
     */
    private List<String> items = new ArrayList<>();

    public void setItems(List<String> items) {
        // A null list is ignored and the current items stay. An empty list clears them.
        if (items == null) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        relayout();
    }

    @Override
    public final ChildViewHolder createView(ViewGroup parent, int viewType) {
        if (viewType == TYPE_INDEX) {
            return IndexViewHolder.create(parent, this);
        } else if (viewType == TYPE_SPACER) {
            return SpacerViewHolder.create(parent, this);
        }
        // Any other view type gets no holder.
        return null;
    }

    @Override
    public final void bindView(ChildViewHolder holder, int index) {
        if (holder instanceof IndexViewHolder) {
            ((IndexViewHolder) holder).bind(index, items);
        } else if (holder instanceof SpacerViewHolder) {
            ((SpacerViewHolder) holder).applyLayout();
        }
    }

    @Override
    public int getItemType(int pos) {
        // For items ["A", "B"], position 0 is the spacer and positions 1 and 2 are text items.
        return pos == 0 ? TYPE_SPACER : TYPE_INDEX;
    }

    @Override
    public int getItemCount() {
        int count = items.size();
        // With no items the count stays 0, so no lone spacer is drawn.
        if (count == 0) {
            return count;
        }
        // one extra leading spacer item
        return count + 1;
    }

    static class SpacerViewHolder extends ChildViewHolder {
        private ImageView spacerView;

        public SpacerViewHolder(View v, StrategyCategoryAdapter2 adapter) {
            super(v, adapter);
            this.spacerView = (ImageView) v;
        }

        public static SpacerViewHolder create(ViewGroup parent, StrategyCategoryAdapter2 adapter) {
            ImageView v = new ImageView(parent.getContext());

            SpacerViewHolder vh = new SpacerViewHolder(v, adapter);
            return vh;
        }

        public void applyLayout() {
            // The spacer is a square whose side is the biligame_dip_8 dimension, with left and
            // bottom margins from biligame_dip_10 and biligame_dip_6. All are read from resources
            // on every bind.
            int spacerRadianSize = view.getContext().getResources().getDimensionPixelSize(R.dimen.biligame_dip_8);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(spacerRadianSize, spacerRadianSize);
            int spacerMarginLeft = view.getContext().getResources().getDimensionPixelSize(R.dimen.biligame_dip_10);
            int spacerMarginBottom = view.getContext().getResources().getDimensionPixelSize(R.dimen.biligame_dip_6);
            lp.leftMargin = spacerMarginLeft;
            lp.bottomMargin = spacerMarginBottom;
            spacerView.setLayoutParams(lp);
            spacerView.setImageResource(R.drawable.biligame_search_ic_gray);
        }
    }

    static class IndexViewHolder extends ChildViewHolder {
        private TextView indexText;

        public IndexViewHolder(View v, StrategyCategoryAdapter2 adapter) {
            super(v, adapter);

            this.indexText = (TextView) v.findViewById(R.id.biligame_strategy_category_index_text);
        }

        public static IndexViewHolder create(ViewGroup parent, StrategyCategoryAdapter2 adapter) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.biligame_item_strategy_category_index, parent, false);

            IndexViewHolder vh = new IndexViewHolder(v, adapter);
            return vh;
        }

        public void bind(int position, List<String> items) {
            // Subtracts one because position 0 is the spacer, so with ["A", "B"] position 2 reads
            // index 1, "B". This must only be called for positions of 1 or more.
            String item = items.get(position - 1);
            indexText.setText(item);
        }
    }
}
