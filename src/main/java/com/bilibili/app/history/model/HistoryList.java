/*
 * Holds a page or a merged set of history items. list is the master copy, and todayList,
 * yesterdayList and earlierList are views that only groupByDate rebuilds, so they go stale after
 * add, addAll, sort or limitSize until it runs again. Selection lives on the items themselves, and
 * deleteSelectedHistory removes selected items from all four lists so they stay consistent. source
 * decides whether tuneForCloud converts units. cursor and tabList carry the paging and tab data
 * from a cloud response.
 */
package com.bilibili.app.history.model;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.TimeUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@Keep
public class HistoryList {

    public static final String BUSINESS_TYPE_LIVE = "live";
    public static final String BUSINESS_TYPE_ARTICLE = "article";
    public static final String BUSINESS_TYPE_ARCHIVE = "archive";
    public static final String BUSINESS_TYPE_TOTAL = "all";

    public static final int SOURCE_CLOUD = 0;
    public static final int SOURCE_LOCAL = 1;

    public boolean hasNextPage;

    @JSONField(name = "list")
    @NonNull
    public List<HistoryItem> list = new ArrayList<>();
    @NonNull
    public List<HistoryItem> todayList = new ArrayList<>();
    @NonNull
    public List<HistoryItem> yesterdayList = new ArrayList<>();
    @NonNull
    public List<HistoryItem> earlierList = new ArrayList<>();
    @Nullable
    public String businessType;

    public int source;
    /**
     * This is never null at first. fetchHistoryList writes into its fields rather than replacing
     * it, so when the response has no cursor the zero defaults stay.
     */
    public HistoryData.Cursor cursor = new HistoryData.Cursor();
    public List<HistoryData.Tab> tabList = new ArrayList<>();

    public HistoryList() {
    }

    public HistoryList(@Nullable String type) {
        this();
        businessType = type;
    }

    public void add(HistoryItem item) {
        if (item != null) {
            list.add(item);
        }
    }

    public void addAll(List<HistoryItem> items) {
        if (items != null) {
            list.addAll(items);
        }
    }

    public void addAll(@Nullable HistoryList other) {
        if (other != null) {
            addAll(other.list);
        }
    }

    public void clear() {
        list.clear();
        clearSorted();
    }

    public void clearSorted() {
        todayList.clear();
        yesterdayList.clear();
        earlierList.clear();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public int getSize() {
        return list.size();
    }

    @Nullable
    public HistoryItem getItem(int index) {
        // The index wraps modulo the size, so with 5 items getItem(7) returns the item at 2. A
        // negative index leaves a negative remainder, and list.get then throws.
        return list.size() == 0 ? null : list.get(index % list.size());
    }

    public void sort() {
        // The comparator puts newer timestamps first, so after sorting the list runs newest to
        // oldest.
        Collections.sort(list, sHistoryItemComparator);
    }

    public void groupByDate() {
        // The groups are cleared first so that grouping twice does not add an item to a group a
        // second time.
        clearSorted();
        // startOfToday() is divided by 1000 to match the unit of item.timestamp, and yesterday
        // starts 86400 of those units earlier. The checks are strict: if today starts at 1000000,
        // an item at exactly 1000000 goes to yesterday, and one at 913600 goes to earlier.
        long todayStartTime = TimeUtils.startOfToday() / 1000;
        long yesterdayStartTime = todayStartTime - 86400;

        for (HistoryItem item : list) {
            long timestamp = item.timestamp;
            if (timestamp > todayStartTime) {
                item.date = HistoryItem.DATE_TODAY;
                todayList.add(item);
            } else if (timestamp > yesterdayStartTime) {
                item.date = HistoryItem.DATE_YESTERDAY;
                yesterdayList.add(item);
            } else {
                item.date = HistoryItem.DATE_EARLIER;
                earlierList.add(item);
            }
        }
    }

    public boolean hasSelected() {
        // An empty list returns false.
        boolean hasSelected = false;
        for (HistoryItem item : list) {
            if (item.selected) {
                hasSelected = true;
                break;
            }
        }
        return hasSelected;
    }

    public boolean isSelectedForAll() {
        // An empty list returns true, because no item fails the check.
        boolean isSelectedForAll = true;
        for (HistoryItem item : list) {
            if (!item.selected) {
                isSelectedForAll = false;
                break;
            }
        }
        return isSelectedForAll;
    }

    public void setSelectionForAll(boolean selection) {
        for (HistoryItem item : list) {
            item.selected = selection;
        }
    }

    public void deleteSelectedHistory() {
        // The same item objects sit in list and in one group, so every list has to be filtered for
        // the groups to stay in step.
        deleteSelectedHistory(list);
        deleteSelectedHistory(todayList);
        deleteSelectedHistory(yesterdayList);
        deleteSelectedHistory(earlierList);
    }

    private void deleteSelectedHistory(@NonNull List<HistoryItem> items) {
        Iterator<HistoryItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            HistoryItem item = iterator.next();
            if (item.selected) {
                iterator.remove();
            }
        }
    }

    public void tuneForCloud() {
        // Local lists are left untouched. Calling this twice on a cloud list scales each item
        // twice.
        if (source == SOURCE_CLOUD) {
            for (HistoryItem item : list) {
                item.tuneForCloud();
            }
        }
    }

    public void limitSize(int limit) {
        // A negative limit means no limit. Example: 30 items with a limit of 20 keep the first 20,
        // and a limit of 0 empties list.
        if (limit < 0 || list.size() <= limit) {
            return;
        }

        List<HistoryItem> limitedItems = new ArrayList<>(limit);
        for (int i = 0; i < limit; i++) {
            limitedItems.add(list.get(i));
        }
        // list becomes a new object, so an earlier reference to the old list still sees every
        // item, and the date groups keep any trimmed items until groupByDate runs.
        list = limitedItems;
    }

    @NonNull
    public List<HistoryItem> getItemListWithType(@NonNull String type) {
        List<HistoryItem> itemList = new ArrayList<>();
        for (HistoryItem item : list) {
            String itemType = item.type;
            // The call is made on type, so an item whose type is null simply does not match.
            if (type.equals(itemType)) {
                itemList.add(item);
            }
        }
        return itemList;
    }

    public int getIndex(@NonNull HistoryItem item) {
        // HistoryItem does not override equals, so this finds the same object, not an item with
        // equal fields.
        return list.indexOf(item);
    }

    public static Comparator<HistoryItem> sHistoryItemComparator = new Comparator<HistoryItem>() {
        @Override
        public int compare(HistoryItem a, HistoryItem b) {
            return compareByTimestamp(a, b);
        }

        public int compareByTimestamp(HistoryItem a, HistoryItem b) {
            int diff = 0;
            if (a != null && b != null) {
                // b minus a is positive when b is newer, which sorts a after b and gives
                // descending order. The long delta is reduced to ±1 so it is never narrowed to
                // int. A null on either side compares as equal.
                long delta = b.timestamp - a.timestamp;
                if (delta != 0) {
                    diff = delta > 0 ? 1 : -1;
                }
            }
            return diff;
        }
    };
}
