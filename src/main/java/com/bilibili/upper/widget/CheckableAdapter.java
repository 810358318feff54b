/*
 * Recycler adapter base that keeps a position-to-checked map and turns item clicks into check
 * changes. Each bind passes the stored state to the subclass's onItemCheckChanged and installs a
 * click handler. A click updates the map according to the check mode, diffs the old and new maps,
 * dispatches the changes to this adapter so the affected items rebind, and then notifies the
 * optional listener. setCheckMode, checkPositions and clearChecked change the map without
 * notifying the adapter.
 */
package com.bilibili.upper.widget;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;

import android.support.v7.util.DiffUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class CheckableAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    public enum CheckMode {
        SINGLE,
        SINGLE_AT_LEAST_ONE,
        MULTIPLE
    }

    public interface OnItemCheckListener {
        void onItemChecked(View itemView, int position, boolean isChecked);
    }

    private SparseBooleanArray checkedStates = new SparseBooleanArray();
    private OnItemCheckListener listener;
    private CheckMode checkMode;

    protected abstract void onItemCheckChanged(T holder, int position, boolean isChecked);

    /**
     * Payloads are ignored, so every partial bind becomes a full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull T holder, int position, @NonNull List<Object> payloads) {
        onBindViewHolder(holder,position);
    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position) {
        onItemCheckChanged(holder, position, isItemChecked(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The snapshot is taken before any change so the diff can compare the old states
                // with the new ones.
                boolean isChecked = checkedStates.get(position, false);
                SparseBooleanArray tempStates = checkedStates.clone();
                // In this mode the single checked item cannot be unchecked by clicking it again.
                if (checkMode == CheckMode.SINGLE_AT_LEAST_ONE && isChecked) {
                    return;
                }
                // Single modes clear every item first; a null mode, as before setCheckMode is
                // called, toggles items independently like MULTIPLE.
                if (checkMode == CheckMode.SINGLE || checkMode == CheckMode.SINGLE_AT_LEAST_ONE) {
                    clearChecked();
                }
                // E.g. SINGLE mode with item 2 checked and a click on 5: all items clear, 5
                // becomes true, and the diff sees 2 and 5 change.
                checkedStates.put(position, !isChecked);
                SparseBooleanDiffCallback callback = new SparseBooleanDiffCallback(tempStates, checkedStates);
                DiffUtil.calculateDiff(callback).dispatchUpdatesTo(CheckableAdapter.this);
                if (listener != null) {
                    listener.onItemChecked(holder.itemView, position, !isChecked);
                }
            }
        });

    }

    public CheckableAdapter setCheckMode(CheckMode checkMode) {
        this.checkMode = checkMode;
        clearChecked();
        // When items exist, the first one starts checked so this mode never begins empty; with no
        // items nothing is checked.
        if (getItemCount() > 0 && checkMode == CheckMode.SINGLE_AT_LEAST_ONE) {
            checkedStates.put(0, true);
        }
        return this;
    }

    /**
     * Keys come out in ascending order; e.g. {0:false, 2:true, 5:true} gives [2, 5].
     */
    public List<Integer> getCheckedPositions() {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < checkedStates.size(); i++) {
            if (checkedStates.valueAt(i)) {
                positions.add(checkedStates.keyAt(i));
            }
        }
        return positions;
    }

    public void checkPositions(int... positions) {
        clearChecked();
        // Positions are stored as given, with no range check and no regard to the check mode.
        for (int i : positions) {
            checkedStates.put(i, true);
        }
    }

    protected void clearChecked() {
        // Writes false for each current position instead of removing entries, so keys at or past
        // the item count keep their value.
        for (int i = 0; i < getItemCount(); i++) {
            checkedStates.put(i, false);
        }
    }

    private boolean isItemChecked(int position) {
        return checkedStates.get(position, false);
    }

}
