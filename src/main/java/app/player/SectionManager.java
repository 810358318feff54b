/*
 * Turns a list of sections into flat adapter positions. rebuild clears everything and asks the
 * listener to add the sections again. It then gives each section its start and end position, fills
 * a position-to-section map and a group-to-section map, and sums the total. Lookups by position or
 * group read those maps, so they only reflect the most recent rebuild.
 */
package app.player;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;

public class SectionManager {
    private int totalCount;
    private ArrayList<Section> sections = new ArrayList();
    private SparseArray<Section> positionMap = new SparseArray();
    private SparseArray<Section> groupMap = new SparseArray();
    private SectionManager.SectionListener listener;

    public SectionManager(@NonNull SectionManager.SectionListener listener) {
        this.listener = listener;
    }

    public void rebuild() {
        this.totalCount = 0;
        this.positionMap.clear();
        this.sections.clear();
        this.groupMap.clear();
        // the listener adds the sections again
        this.listener.onSectionsChanged();
        // Sections are laid out in the order they were added.
        Iterator iterator = this.sections.iterator();

        while(iterator.hasNext()) {
            Section section = (Section)iterator.next();
            section.startPosition = this.totalCount;
            int count = section.totalCount;

            for(int s = 0; s < count; ++s) {
                // One map entry per position, so the rebuild cost grows with the total row count,
                // not with the number of sections.
                this.positionMap.put(this.totalCount + s, section);
            }

            this.totalCount += count;
            // Example: sections of 4 and 2 positions get ranges 0 to 3 and 4 to 5, and the total
            // is 6.
            section.endPosition = this.totalCount - 1;
            // A repeated groupId makes the later section replace the earlier one in this map.
            this.groupMap.put(section.groupId, section);
        }

    }

    public int getItemType(int position) {
        int type = 0;
        Section section = this.getSectionAt(position);
        if(section != null) {
            // A header counts only when headerType is above zero, so both 0 and -1 mean no header
            // here.
            if(position == section.startPosition && section.headerType > 0) {
                type = section.headerType;
            } else if(position == section.endPosition && section.footerType > 0) {
                type = section.footerType;
            } else {
                // Content rows use the groupId as their view type; a position outside every
                // section gives 0.
                type = section.groupId;
            }
        }

        return type;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public Section getSectionAt(int position) {
        return this.positionMap.get(position);
    }

    public int countMappedPositions() {
        return this.positionMap.size();
    }

    public Section getSectionByGroup(int groupId) {
        return this.groupMap.get(groupId);
    }

    public int getSectionIndex(int position) {
        // Returns -1 for a position outside every section.
        return this.sections.indexOf(this.positionMap.get(position));
    }

    public int getPositionInSection(int position) {
        Section section = this.positionMap.get(position);
        // Example: a section starting at 4 with a header maps position 6 to index 1. A position
        // outside every section has no map entry and throws NullPointerException.
        return position - section.startPosition - (section.headerType > 0?1:0);
    }

    public void addSection(int itemCount, int groupId, int headerType, int footerType) {
        // The new section gets no positions until the next rebuild.
        Section section = new Section(itemCount, groupId, headerType, footerType);
        this.sections.add(section);
    }

    public void addSectionWithHeader(int itemCount, int groupId, int headerType) {
        this.addSection(itemCount, groupId, headerType, -1);
    }

    public void addSimpleSection(int itemCount, int groupId) {
        this.addSection(itemCount, groupId, -1, -1);
    }

    public interface SectionListener {
        void onSectionsChanged();
    }
}
