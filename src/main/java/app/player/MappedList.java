/*
 * A Section3 that mirrors an ObservableList, keeping a converted copy of every source item but
 * exposing at most limit of them. Its callback keeps that copy in step with the source and reports
 * only the part of each change that falls inside the visible window, including items that shift
 * across the limit boundary. Moves and whole-list changes rebuild the copy and report a full
 * change.
 */
package app.player;

import android.databinding.ObservableList;

import java.util.ArrayList;
import java.util.List;

public final class MappedList<VM, VVM> extends Section3 {
    /**
     * Holds every converted item, including those past limit, so positions match the source list
     * one to one.
     */
    private List<VVM> items = new ArrayList<>();
    private int limit = Integer.MAX_VALUE;
    private Converter<VM, VVM> mapper;

    private ObservableList.OnListChangedCallback<ObservableList<VM>> listCallback = new ObservableList.OnListChangedCallback<ObservableList<VM>>() {

        @Override
        public void onChanged(ObservableList<VM> vmObservableList) {
            reset(vmObservableList);
            notifyChanged();
        }

        @Override
        public void onItemRangeChanged(ObservableList<VM> vmObservableList, int positionStart, int itemCount) {
            for (int i = positionStart; i < positionStart + itemCount; i++) {
                items.set(i, mapper.convert(vmObservableList.get(i)));
            }
            // Changes at or past limit are not visible and are not reported; a range that crosses
            // it is clipped, so limit 10, start 8 and count 5 report start 8 with count 2.
            if (positionStart < limit) {
                if (positionStart + itemCount > limit) {
                    itemCount = limit - positionStart;
                }
                notifyItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeInserted(ObservableList<VM> vmObservableList, int positionStart, int itemCount) {
            // Visible size before the insert, already capped at limit.
            int oldSize = getCount();
            items.addAll(positionStart, mapRange(vmObservableList, positionStart, itemCount));
            if (positionStart < limit) {
                if (positionStart + itemCount > limit) {
                    itemCount = limit - positionStart;
                }
                notifyItemRangeInserted(positionStart, itemCount);
                // Items inserted inside the window push as many visible items past limit. With
                // limit 10, 10 visible items and 3 inserted at 4, this reports an insert at 4 of
                // 3, then a removal at 10 of 3.
                if (oldSize + itemCount > limit) {
                    notifyItemRangeRemoved(limit, oldSize + itemCount - limit);
                }
            }
        }

        @Override
        public void onItemRangeMoved(ObservableList<VM> vmObservableList, int i, int i2, int i3) {
            reset(vmObservableList);
            notifyChanged();
        }

        @Override
        public void onItemRangeRemoved(ObservableList<VM> vmObservableList, int positionStart, int itemCount) {
            int oldSize = getCount();
            // subList().clear() removes the range from items in place.
            items.subList(positionStart, positionStart + itemCount).clear();
            if (positionStart < limit) {
                if (positionStart + itemCount > limit) {
                    itemCount = limit - positionStart;
                }
                notifyItemRangeRemoved(positionStart, itemCount);
                int size = items.size();
                // A full window pulls items from beyond limit into view. With limit 10, 15 items
                // and 2 removed at 3, this reports a removal at 3 of 2; size is then 13, which is
                // more than 8, so it reports an insert at 8 of min(2, 5) = 2.
                if (oldSize == limit && size > limit - itemCount) {
                    notifyItemRangeInserted(limit - itemCount, Math.min(itemCount, size - (limit - itemCount)));
                }
            }
        }
    };

    public MappedList(ObservableList<VM> sourceList, Converter<VM, VVM> mapper, int limit) {
        this.mapper = mapper;
        this.limit = limit;
        sourceList.addOnListChangedCallback(listCallback);
        reset(sourceList);
        // No observer can be attached during construction, so this notice reaches no one;
        // SectionList.insert reports the section's count itself.
        if (!items.isEmpty()) {
            notifyItemRangeInserted(0, items.size());
        }
    }

    public MappedList(ObservableList<VM> sourceList, Converter<VM, VVM> mapper) {
        this(sourceList, mapper, Integer.MAX_VALUE);
    }

    @Override
    public VVM getItem(int value) {
        return items.get(value);
    }

    @Override
    public int getCount() {
        // The two-argument constructor passes Integer.MAX_VALUE, which means no cap.
        return Math.min(items.size(), limit);
    }

    private void reset(ObservableList<VM> list) {
        items.clear();
        items.addAll(mapRange(list, 0, list.size()));
    }

    private List<VVM> mapRange(ObservableList<VM> src, int pos, int len) {
        List<VVM> range = new ArrayList<>();
        int end = pos + len;
        for (int i = pos; i < end; i++) {
            range.add(mapper.convert(src.get(i)));
        }
        return range;
    }
}
