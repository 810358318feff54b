/*
 * Shows offline entries in up to two sections: a group section kept at index 0, and a list section
 * placed after it. Only the list section carries the checkbox selection used for batch editing.
 * Loads hand in whole sections through setSection. Live updates arrive through addItem, which
 * takes an entry out of the group section and, for video, season and drama types, puts it into the
 * list section, and through updateItem, which refreshes the group section's header. Selection
 * changes go back through the OfflineAdapterListener as a selected count and an all-selected flag.
 */
package tv.danmaku.bili.ui.offline;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import app.player.DownloadState;
import app.player.OfflineItem;
import app.player.RecyclerAdapterBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter used to display offline items.
 */
public class OfflineAdapter extends RecyclerAdapterBase {

    /**
     * The list section. Every selection, check and bulk-removal call works on this section only,
     * and each is a no-op while it is null.
     */
    private OfflineSection.ListSection pendingSection;
    /**
     * The group section. setSection only ever assigns a GroupSection here, which the casts in
     * updateItem and removeItem rely on. When non-null it sits at section index 0.
     */
    private OfflineSection currentSection;
    OfflineListener.OfflineAdapterListener listener;
    private boolean editing;

    public OfflineAdapter(OfflineListener.OfflineAdapterListener listener) {
        this.listener = listener;
    }

    @NonNull
    public ViewHolderBase onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolderBase holder;
        if (viewType == 1) {
            holder = OfflineViewHolders.DownloadItemViewHolder.create(parent, this);
        } else if (viewType == 3) {
            holder = OfflineViewHolders.HeaderViewHolder.create(parent);
        } else if (viewType == 2) {
            holder = OfflineViewHolders.FolderViewHolder.create(parent, this);
        } else {
            throw new IllegalStateException("Unknown view type");
        }
        return holder;
    }

    @Override
    public void bindHolder(@NonNull ViewHolderBase holder, int position) {
        // The adapter-wide position is passed unchanged to the section that owns it.
        OfflineSection section = (OfflineSection) getSectionForPosition(position);
        holder.bindData(section.getItem2(position));
    }

    /**
     * A section with null or empty items is not inserted; instead, the previously tracked section
     * of the same kind is removed and forgotten. For example, with a group section present, a
     * non-empty list section goes to index 1; without one, it goes to index 0.
     */
    public void setSection(OfflineSection section) {
        // the group section is always placed at position 0
        if (section instanceof OfflineSection.GroupSection) {
            if (section.items != null && !section.items.isEmpty()) {
                currentSection = section;
                insertSection(0, currentSection);
            } else if (currentSection != null) {
                removeSection(currentSection);
                currentSection = null;
            }
        } else if (section instanceof OfflineSection.ListSection) {
            if (((OfflineSection.ListSection) section).items != null &&
                !((OfflineSection.ListSection) section).items.isEmpty()) {
                pendingSection = (OfflineSection.ListSection) section;
                // list section follows the group section
                if (currentSection == null) {
                    insertSection(0, section);
                } else {
                    insertSection(1, section);
                }
            } else if (pendingSection != null) {
                removeSection(pendingSection);
                pendingSection = null;
            }
        }
        // Runs after every branch, including the removal paths.
        refresh();
    }

    /**
     * Appends when the index is past the end. For example, with no sections yet, a request for
     * index 1 becomes an append at index 0.
     */
    private void insertSection(int i, OfflineSection section) {
        if (i < getSectionCount()) {
            addSection(i, section);
        } else {
            appendSection(section);
        }
    }

    /**
     * The editing flag is reset without notifying the listener or clearing any selection, since
     * the sections holding it are dropped.
     */
    public void reset() {
        // clear all sections
        super.clearSections();
        currentSection = null;
        pendingSection = null;
        editing = false;
        notifyDataSetChanged();
    }

    /**
     * Updates the header item of the group section with a changed entry.
     */
    public void updateItem(RecyclerView list, OfflineItem item) {
        // Only a group section has a header item to update.
        if (currentSection == null || !(currentSection instanceof OfflineSection.GroupSection)) return;
        OfflineItem header = ((OfflineSection.GroupSection) currentSection).item;
        if (header != null) {
            // The header is the first row of the group section.
            int position = currentSection.getFirstPosition();
            // Exact matches rebind only the progress views. Otherwise the incoming item replaces
            // the header when the header's status code is neither 5 nor 3, or when the header was
            // created no later than the item. For example, a header with code 5 created at 100 is
            // kept against an item created at 200.
            if (OfflineUtils.isSameItem(item, header)) {
                // exact same item, update progress only
                OfflineUtils.copyProgress(item, header);
                refreshItemView(list, header, position);
            } else if ((header.status.code != 5) && (header.status.code != 3) ||
                        header.createTime >= item.createTime) {
                // update total page count
                item.setCount(currentSection.items.size());
                ((OfflineSection.GroupSection) currentSection).item = item;
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Rebinds progress on the visible row instead of calling notifyItemChanged. A row that is off
     * screen, or not a download item holder, is left as is.
     */
    private void refreshItemView(RecyclerView list, OfflineItem item, int position) {
        RecyclerView.LayoutManager manager = list.getLayoutManager();
        View child = manager.findViewByPosition(position);
        if (child != null) {
            RecyclerView.ViewHolder holder = list.findContainingViewHolder(child);
            if (holder != null && holder instanceof OfflineViewHolders.DownloadItemViewHolder) {
                ((OfflineViewHolders.DownloadItemViewHolder) holder).bindProgress(item);
            }
        }
    }

    /**
     * Removing first keeps the entry from showing in both sections. The count callback fires even
     * when the type filter skips the insert.
     */
    public void addItem(OfflineItem item) {
        // make sure never duplicated added
        removeItem(item);
        if (item.state.type == DownloadState.VIDEO ||
            item.state.type == DownloadState.SEASON ||
            item.state.type == DownloadState.DRAMA) {
            insertItem(item);
        }
        listener.onCountChanged(-1);
    }

    /**
     * Only the group section is searched, and only the first matching entry is removed.
     */
    private void removeItem(OfflineItem item) {
        if (currentSection == null) return;
        // first remove from header section
        Iterator<OfflineItem> iterator = currentSection.items.iterator();
        while (iterator.hasNext()) {
            OfflineItem item1 = iterator.next();
            if (OfflineUtils.isSameItem(item, item1)) {
                iterator.remove();
                break;
            }
        }
        // need to handle after we have remove the item
        if (currentSection.items.isEmpty()) {
            removeSectionAt(0);
            currentSection = null;
        } else {
            // refresh current header
            ((OfflineSection.GroupSection) currentSection).initItem();
        }
    }

    private void insertItem(OfflineItem item) {
        // An entry with a known id but not the same item is another page of an existing group. The
        // group takes its cover, progress and payload, and the entry is appended to the group's
        // children. An exact duplicate returns without a refresh.
        if (pendingSection != null) {
            // first check if group already exists
            boolean multiPage = false;
            for (OfflineItem item2 : pendingSection.items) {
                // The loop does not stop at the first id match, so every list entry sharing this
                // id receives the page.
                if (item2.id == item.id) {
                    if (OfflineUtils.isSameItem(item2, item)) {
                        return;
                    } else {
                        // this means one more page is being added
                        item2.cover = item.cover;
                        item2.progress = item.progress;
                        item2.payload = item.payload;
                        item2.children.add(item);
                        multiPage = true;
                    }
                }
            }
            // After a page is added, the list is re-sorted newest first. A new group is instead
            // placed at the top, with the item as its own only child.
            if (multiPage) {
                // re-sort the list
                Collections.sort(pendingSection.items, OfflineUtils.NEWEST_FIRST);
            } else {
                // start a new group with this item
                item.children = new ArrayList<>();
                item.children.add(item);
                pendingSection.items.add(0, item);
            }
            // The exact-duplicate return above skips this refresh.
            refresh();
        } else {
            // no list section yet, simply set list data
            if (item.children == null) {
                item.children = new ArrayList<>();
                item.children.add(item);
            }
            List<OfflineItem> list = new ArrayList<>();
            list.add(item);
            setSection(new OfflineSection.ListSection(list));
        }
    }

    boolean isEditing() {
        return editing;
    }

    /**
     * Entering edit mode reports the list section's current selection so the bottom bar starts in
     * sync. Leaving it clears the selection.
     */
    void setEditing(boolean edit) {
        editing = edit;
        // maintain section selection
        if (pendingSection != null) {
            if (edit) {
                listener.onItemCheckedChanged(pendingSection.getSelectedTotal(), pendingSection.isAllSelected());
            } else {
                pendingSection.clearSelection();
            }
        }
        refresh();
    }

    /**
     * Returns before notifyDataSetChanged when there is no list section.
     */
    void selectAll(boolean selected) {
        if (pendingSection != null) {
            pendingSection.selectAll(selected);
            // notify listener item check changed
            listener.onItemCheckedChanged(pendingSection.getSelectedTotal(), pendingSection.isAllSelected());
        } else {
            return;
        }
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the view itself. In the delete flow, the toggleEditMode that follows calls
     * setEditing, which refreshes.
     */
    void cleanupSection() {
        if (pendingSection != null) {
            pendingSection.removeSelected();
            if (pendingSection.getCount5() == 0) {
                removeSection(pendingSection);
                pendingSection = null;
            }
        }
    }

    /**
     * Counts sections, not rows. A value of 0 means neither section is present, and the fragment
     * shows its empty view on that.
     */
    int getSectionOffset() {
        return super.getSectionCount();
    }

    @NonNull
    Collection<OfflineItem> getSelectedItems() {
        // Never null. Without a list section, an empty collection is returned.
        return pendingSection == null ? Collections.emptyList() :
                pendingSection.getSelected();
    }

    void checkItem(OfflineItem item) {
        if (pendingSection != null) {
            pendingSection.select(item);
            // notify listener item check changed
            listener.onItemCheckedChanged(pendingSection.getSelectedTotal(), pendingSection.isAllSelected());
        }
    }

    void uncheckItem(OfflineItem item) {
        if (pendingSection != null) {
            pendingSection.deselect(item);
            // notify listener item check changed
            listener.onItemCheckedChanged(pendingSection.getSelectedTotal(), pendingSection.isAllSelected());
        }
    }

    boolean isItemChecked(OfflineItem item) {
        return pendingSection != null && pendingSection.isSelected(item);
    }

    /**
     * Counts top-level entries of the list section only. The fragment shows the edit menu item
     * only while this is above 0.
     */
    public int getSectionSize() {
        return (pendingSection == null) ? 0 : pendingSection.items.size();
    }
}
