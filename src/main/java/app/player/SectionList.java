/*
 * Joins Section3 segments into one list, keeping a SparseArray from every global position to the
 * segment that owns it and giving each segment its start index. Segments report to a shared
 * observer, which rebuilds that map when counts change and forwards the event with global
 * positions to an optional Listener. getItem and getCount read the map, so they reflect the
 * segments as of the last rebuild.
 */
package app.player;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以将若干个分段拼接成一个List.
 */
public final class SectionList {
    private List<Section3> sections = new ArrayList<>();
    /**
     * Holds one entry per visible item, so size() is the total count; a rebuild takes time in
     * proportion to the total item count.
     */
    private SparseArray<Section3> index = new SparseArray<>();
    private Listener listener;

    private Section3.Observer2 observer = new Section3.Observer2() {

        @Override
        public synchronized void onItemRangeInserted(Section3 section, int pos, int count) {
            // Rebuilding first gives the section its start index, since a section that was empty
            // still has -1; one placed after 5 items moves from -1 to 5.
            rebuildIndex();
            int localPos = section.getIndex() + pos;
            if (listener != null) {
                listener.onItemRangeInserted(localPos, count);
            }
        }

        @Override
        public synchronized void onItemRangeRemoved(Section3 section, int pos, int count) {
            // Computed before the rebuild because a removal that empties the section sets its
            // index to -1; removing both items of a section starting at 5 reports 5, not -1.
            int localPos = section.getIndex() + pos;
            rebuildIndex();
            if (listener != null) {
                listener.onItemRangeRemoved(localPos, count);
            }

        }

        @Override
        public synchronized void onItemRangeChanged(Section3 section, int pos, int count) {
            // A change keeps every count the same, so the map needs no rebuild.
            int localPos = section.getIndex() + pos;
            if (listener != null) {
                listener.onItemRangeChanged(localPos, count);
            }
        }

        @Override
        public synchronized void onChanged(Section3 section) {
            if (listener != null) {
                listener.onChanged();
            }
        }
    };

    public SectionList() {

    }

    public SectionList(Listener listener) {
        this.listener = listener;
    }

    public void add(Section3 section) {
        insert(sections.size(), section);
    }

    public void insert(int pos, Section3 section) {
        sections.add(pos, section);
        rebuildIndex();
        section.setObserver(observer);
        if (section.getCount() > 0) {
            // the observer adds the section offset itself, so pass a section-local position
            observer.onItemRangeInserted(section, 0, section.getCount());
        }
    }

    public Object getItem(int pos) {
        Section3 section = findSection(pos);
        // Subtracting the section start gives the local position, so global 7 in a section
        // starting at 5 is item 2; a position not in the map gives null.
        return section == null ? null : section.getItem(pos - section.getIndex());
    }

    public synchronized int getCount() {
        return index.size();
    }

    private synchronized void rebuildIndex() {
        index.clear();
        int pos = 0;
        int count;
        for(int i = 0, size = sections.size(); i < size; i++) {
            Section3 section = sections.get(i);
            count = section.getCount();
            if (count > 0) {
                section.setIndex(pos);
            } else {
                // Empty sections own no positions and get -1.
                section.setIndex(-1);
            }
            for (int j = 0; j < count; j++) {
                index.put(pos +j, section);
            }
            pos += count;
        }
    }

    private synchronized Section3 findSection(int index) {
        return this.index.get(index);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onItemRangeInserted(int pos, int count);
        void onItemRangeRemoved(int pos, int count);
        void onItemRangeChanged(int pos, int count);
        void onChanged();
    }
}
