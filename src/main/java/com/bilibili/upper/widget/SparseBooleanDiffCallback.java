package com.bilibili.upper.widget;

import android.util.SparseBooleanArray;

import android.support.v7.util.DiffUtil;

/**
 * Compares two SparseBooleanArrays by position, using each position as the lookup key.
 */
public class SparseBooleanDiffCallback extends DiffUtil.Callback {

    private SparseBooleanArray oldItems;
    private SparseBooleanArray newItems;

    public SparseBooleanDiffCallback(SparseBooleanArray oldItems, SparseBooleanArray newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        // Sizes count stored entries, so keys are expected to run 0 to size-1.
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldItemPosition == newItemPosition;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // A key that is absent reads as false.
        boolean oldContent = oldItems.get(oldItemPosition, false);
        boolean newContent = newItems.get(newItemPosition, false);
        return oldContent == newContent;
    }

}
