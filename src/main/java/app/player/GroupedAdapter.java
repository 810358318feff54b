/*
 * Flattens groups described by a subclass into one RecyclerView position range. Each group is its
 * items plus an optional header row before them and footer row after them. resetGroups runs on
 * attach and on rebuild or refresh: it clears the builder, asks buildGroups to refill it, then
 * assigns start and end positions and fills a position-to-group map and a group-id map.
 * getItemCount and the position queries read only these maps, so they reflect the last reset.
 */
package app.player;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * only for Grouped list
 */

public abstract class GroupedAdapter extends ItemAdapter2
{
    /**
     * A header or footer id of -1 means that row is absent. For example, 3 items with header 10
     * and footer -1 give totalSize 4.
     */
    public static class GroupInfo
    {
        public GroupInfo(int itemCount, int groupId, int mHeaderView, int footerView)
        {
            this.itemCount = itemCount;
            this.groupId = groupId;
            this.headerId = mHeaderView;
            this.footerId = footerView;
            this.totalSize = itemCount + (headerId == -1 ? 0 : 1) + (footerId == -1 ? 0 : 1);
        }

        public int groupId;
        public int headerId;
        public int footerId;
        public int itemCount;
        public int totalSize;
        public int startPosition;
        public int endPosition;
    }

    public static class GroupBuilder
    {
        private ArrayList<GroupInfo> groups = new ArrayList<>();

        public void addGroup(int count, int groupId, int headerId, int footerId)
        {
            GroupInfo groupInfo = new GroupInfo(count, groupId, headerId, footerId);
            groups.add(groupInfo);
        }

        public void addGroupWithHeader(int count, int groupId, int headerId)
        {
            addGroup(count, groupId, headerId, -1);
        }

        public void addGroupWithFooter(int count, int groupId, int footerId)
        {
            addGroup(count, groupId, -1, footerId);
        }

        public void addGroup(int count, int groupId)
        {
            addGroup(count, groupId, -1, -1);
        }

        public int getGroupCount()
        {
            return groups.size();
        }

        private void clear()
        {
            groups.clear();
        }
    }

    // position => group
    private SparseArray<GroupInfo> positionToGroup = new SparseArray<>();
    private SparseArray<GroupInfo> idToGroup = new SparseArray<>();

    private int totalCount;
    private GroupBuilder builder = new GroupBuilder();

    /**
     * Groups are rebuilt here so the maps and count are filled once the adapter is attached.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        resetGroups();
    }


    @Override
    public final int getItemCount()
    {
        return totalCount;
    }

    @Override
    public final int getItemViewType(int position)
    {
        GroupInfo info = getGroupAt(position);
        if (info != null)
        {
            // A group's first row uses the header type and its last row the footer type, when
            // those ids are positive. Every other row uses groupId, and a position outside all
            // groups falls back to the superclass.
            if (position == info.startPosition && info.headerId > 0)
            {
                return info.headerId;
            } else if (position == info.endPosition && info.footerId > 0)
            {
                return info.footerId;
            }
            return info.groupId;
        }
        return super.getItemViewType(position);
    }

    protected abstract void buildGroups(GroupBuilder builder);

    private void resetGroups()
    {
        positionToGroup.clear();
        idToGroup.clear();
        totalCount = 0;
        builder.clear();
        buildGroups(builder);

        // Groups are laid end to end in builder order: sizes 4 and 2 give ranges 0-3 and 4-5 and a
        // totalCount of 6. A repeated groupId leaves idToGroup pointing at the later group.
        for (GroupInfo info : builder.groups)
        {
            info.startPosition = totalCount;
            int count = info.totalSize;
            for (int i = 0; i < count; i++)
            {
                positionToGroup.put(totalCount + i, info);
            }
            totalCount += count;
            info.endPosition = totalCount - 1;
            idToGroup.put(info.groupId, info);
        }
    }

    public void removeGroup(int index)
    {
        builder.groups.remove(index);
    }

    /**
     * With notify false only the maps are rebuilt, and the caller must announce the change itself.
     */
    public void rebuild(boolean notify)
    {
        resetGroups();
        if (notify)
        {
            notifyDataSetChanged();
        }
    }

    public void refresh()
    {
        rebuild(true);
    }

    public GroupInfo getGroupAt(int position)
    {
        return positionToGroup.get(position);
    }

    public int getGroupIndex(int position)
    {
        // Returns the group's index in builder order, or -1 when the position maps to no group.
        return builder.groups.indexOf(positionToGroup.get(position));
    }

    /**
     * get position of item in its group
     */
    public int getPositionInGroup(int position)
    {
        // Counts rows after the group's start, minus one for a header. Position 5 in a group
        // starting at 4 with a header gives 0.
        GroupInfo info = positionToGroup.get(position);
        return position - info.startPosition - (info.headerId > 0 ? 1 : 0);
    }

    public GroupInfo getGroupById(int groupId)
    {
        return idToGroup.get(groupId);
    }
}
