/*
 * Lets DiffUtil compare two SparseBooleanArray snapshots as lists indexed by key: position i
 * stands for key i, and its value is the stored boolean, or false when the key is absent. Both
 * sizes come from span(). Items match only at equal positions, and contents match when the two
 * booleans agree.
 */
package com.bilibili.upper.widget;

import android.util.SparseBooleanArray;

import android.support.v7.util.DiffUtil;

public class SparseBooleanDiffCallback extends DiffUtil.Callback {

    private SparseBooleanArray oldItems;
    private SparseBooleanArray newItems;

    public SparseBooleanDiffCallback(SparseBooleanArray oldItems, SparseBooleanArray newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        // Both lists span up to the highest stored key in either array, so their sizes always match.
        return span();
    }

    @Override
    public int getNewListSize() {
        return span();
    }

    private int span() {
        // SparseBooleanArray keeps its keys in ascending order, so the last key is the largest.
        // For example, old keys {2, 5} give 6 and new keys {3} give 4, so span is 6; an empty
        // array contributes 0.
        int oldSpan = oldItems.size() == 0 ? 0 : oldItems.keyAt(oldItems.size() - 1) + 1;
        int newSpan = newItems.size() == 0 ? 0 : newItems.keyAt(newItems.size() - 1) + 1;
        return Math.max(oldSpan, newSpan);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldItemPosition == newItemPosition;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // A key absent from an array reads as false, so an absent key and a key stored as false
        // count as equal content.
        boolean oldContent = oldItems.get(oldItemPosition, false);
        boolean newContent = newItems.get(newItemPosition, false);
        return oldContent == newContent;
    }

}
