/*
 * Models the grouped sections of the offline cache list: each section wraps a list of OfflineItem
 * and tells the StableIdSection base how many rows it adds, each row's view type and each row's
 * data. GroupSection folds its whole list into one row backed by the first item. ListSection adds
 * a header row followed by one row per item, and keeps an edit-mode selection keyed by cache key.
 */
package tv.danmaku.bili.ui.offline;

import android.support.annotation.NonNull;

import android.support.v4.util.ArrayMap;
import app.player.OfflineItem;
import app.player.StableIdSection;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 离线缓存的分组数据
 *
 * @see {@link StableIdSection}
 */
abstract class OfflineSection extends StableIdSection {

    /**
     * ListSection.removeSelected changes this list in place, so it must be a modifiable list.
     */
    protected List<OfflineItem> items;

    public OfflineSection(List<OfflineItem> items) {
        this.items = items;
    }

    /**
     * 单视频分组
     */
    static class GroupSection extends OfflineSection {

        public OfflineItem item;

        public GroupSection(List<OfflineItem> items) {
            super(items);
            // If items is null or empty, item stays null and getItem2 returns null.
            initItem();
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getCount5() {
            return 1;
        }

        @Override
        public Object getItem2(int position) {
            return item;
        }

        /**
         * Writes the group size onto the first item, e.g. a list of 4 items makes items.get(0)
         * carry count 4.
         */
        public void initItem() {
            if (items != null && !items.isEmpty()) {
                item = items.get(0);
                item.setCount(items.size());
            }
        }
    }

    /**
     * 多视频分组
     */
    static class ListSection extends OfflineSection {

        /**
         * Keyed by OfflineUtils.getCacheKey, so selecting the same item twice keeps one entry, and
         * items sharing a key share one entry.
         */
        Map<String, OfflineItem> selected;

        public ListSection(@NonNull List<OfflineItem> items) {
            super(items);
            selected = new ArrayMap<>(items.size());
        }

        @Override
        public int getItemViewType(int position) {
            int localPosition = toLocalPosition(position); // get local position
            int type = localPosition == 0 ? 3 : 2;
            return type;
        }

        @Override
        public int getCount5() {
            // One extra row for the header, e.g. 3 items give 4 rows; an empty or null list adds
            // no rows, header included.
            return items == null || items.isEmpty() ? 0 : items.size() + 1;
        }

        @Override
        public Object getItem2(int position) {
            position = toLocalPosition(position);
            // The header row has no data, hence null; local row k maps to items[k - 1].
            return position == 0 ? null : items.get(position - 1);
        }

        void clearSelection() {
            selected.clear();
        }

        void selectAll(boolean checked) {
            // Clears first, so selectAll(false) empties the selection and selectAll(true) rebuilds
            // it from the current items.
            selected.clear();
            if (checked) {
                for (OfflineItem item : items) {
                    String key = OfflineUtils.getCacheKey(item);
                    selected.put(key, item);
                }
            }
        }

        void removeSelected() {
            // Removes every item equal to a selected one; the selection map itself is left as it
            // is.
            items.removeAll(selected.values());
        }

        Collection<OfflineItem> getSelected() {
            return selected.values();
        }

        int getSelectedTotal() {
            int count = 0;
            for (OfflineItem item : selected.values()) {
                // An item with page count 0 still counts as one, e.g. selected items with 3 and 0
                // pages total 4.
                int size = item.getPageCount();
                count += (size == 0 ? 1 : size);
            }
            return count;
        }

        boolean isAllSelected() {
            return selected.size() == items.size();
        }

        void select(OfflineItem item) {
            selected.put(keyOf(item), item);
        }

        void deselect(OfflineItem item) {
            selected.remove(keyOf(item));
        }

        boolean isSelected(OfflineItem item) {
            return selected.containsKey(keyOf(item));
        }

        private String keyOf(OfflineItem item) {
            return OfflineUtils.getCacheKey(item);
        }

    }

}
