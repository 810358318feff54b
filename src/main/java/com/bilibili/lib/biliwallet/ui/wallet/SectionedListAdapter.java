/*
 * Base adapter that turns a flat item list into rows of section headers, each followed by that
 * section's items, with sections ordered by the subclass's key comparator. setItems rebuilds the
 * rows from scratch on each call, and the RecyclerView reads type and data back through
 * getItemViewType and onBindViewHolder. Row objects come from a pool indexed by row position and
 * are reused across setItems calls. The pool is cleared when the adapter is detached.
 */
package com.bilibili.lib.biliwallet.ui.wallet;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

abstract class SectionedListAdapter<DT, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Filled lazily by ensureComparator the first time it is needed, and the subclass's comparator
     * is kept from then on.
     */
    private Comparator<String> headerComparator;
    private List<Row> rows = new ArrayList<>();
    private List<Row> pool = new ArrayList<>();

    private void ensureComparator() {
        if (headerComparator == null) {
            headerComparator = this.createHeaderComparator();
        }
    }

    /**
     * Orders items by their section keys only; within one section all keys are equal, so the
     * stable Collections.sort keeps the input order.
     */
    private final Comparator<DT> itemComparator = new Comparator<DT>() {
        @Override
        public int compare(DT item1, DT item2) {
            ensureComparator();
            String header1 = sectionKeyOf(item1);
            String header2 = sectionKeyOf(item2);

            return headerComparator.compare(header1, header2);
        }
    };

    /**
     * 返回指定数据属于哪个区域
     */
    public abstract String sectionKeyOf(DT item);

    public abstract Comparator<String> createHeaderComparator();

    public void setItems(List<DT> items) {
        rows.clear();

        // A null list leaves the adapter with zero rows; the caller still has to notify the
        // change.
        if (items == null) return;

        // The TreeSet removes duplicate keys; its natural order is replaced by the
        // headerComparator sort below.
        Set<String> regionKeySet = new TreeSet<>();
        Map<String, List<DT>> regionMap = new HashMap<>(16);
        for (DT item : items) {
            String regionKey = sectionKeyOf(item);
            regionKeySet.add(regionKey);
            List<DT> regionItemList = regionMap.get(regionKey);
            if (regionItemList == null) {
                regionItemList = new ArrayList<>();
                regionMap.put(regionKey, regionItemList);
            }
            regionItemList.add(item);
        }

        ensureComparator();
        List<String> regionKeyList = new ArrayList<>(regionKeySet);
        Collections.sort(regionKeyList, headerComparator);

        // position counts header and item rows together and becomes each row's index in rows; e.g.
        // sections of 2 and 1 items give a header at 0, items at 1 and 2, a header at 3 and an
        // item at 4.
        int position = 0;
        for (String regionKey : regionKeyList) {
            Row headerRow = obtainRow(position++);
            headerRow.type = Row.HEADER;
            headerRow.data = regionKey;
            rows.add(headerRow);

            List<DT> regionList = regionMap.get(regionKey);
            Collections.sort(regionList, itemComparator);
            for (DT item : regionList) {
                Row itemRow = obtainRow(position++);
                itemRow.type = Row.ITEM;
                itemRow.data = item;
                rows.add(itemRow);
            }
        }
    }

    @NonNull
    private Row obtainRow(int position) {
        Row row;
        // The pool only grows: row n is the same object on every setItems call and its fields are
        // overwritten, so rows from an earlier call must not be held on to.
        if (position >= pool.size()) {
            row = new Row();
            pool.add(row);
        } else {
            row = pool.get(position);
        }

        row.position = position;
        return row;
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        Row row = rows.get(position);
        bindRow(holder, row);
    }

    protected abstract void bindRow(RecyclerView.ViewHolder holder, Row row);

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        Row row = rows.get(position);
        return row.type;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops pooled rows so they are created afresh if the adapter is attached again.
        pool.clear();
    }

    public static class Row {
        static final int ITEM = 0;
        static final int HEADER = 1;

        int type;
        int position;
        Object data;
    }
}
