package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * A list of groups, each a group row followed, while the group is expanded, by its child rows.
 * Clicking a group row expands or collapses it.
 */
public abstract class ExpandableAdapter2<G extends GroupViewHolder, C extends BaseViewHolder2> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Expandable expandable;

    public ExpandableAdapter2(List<? extends ExpandableItem> groups, boolean expanded) {
        expandable = new Expandable(groups, expanded);
    }

    public abstract G createGroupViewHolder(ViewGroup parent, int viewType);

    public abstract C createChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(G holder, int groupPosition, ExpandableItem group);

    public abstract void onBindChildViewHolder(C holder, int groupPosition, ExpandableItem group, int childIndex);

    @Override
    public int getItemCount() {
        return expandable.getFlatCount();
    }

    @Override
    public int getItemViewType(int position) {
        return expandable.flatPosition(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FlatPosition.GROUP) {
            G holder = createGroupViewHolder(parent, viewType);
            holder.setListener(this);
            return holder;
        }
        return createChildViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FlatPosition flat = expandable.flatPosition(position);
        ExpandableItem group = expandable.groups.get(flat.groupIndex);
        if (flat.type == FlatPosition.GROUP) {
            G groupHolder = (G) holder;
            onBindGroupViewHolder(groupHolder, flat.groupIndex, group);
            if (expandable.expanded[flat.groupIndex]) {
                groupHolder.onExpanded();
            } else {
                groupHolder.onCollapsed();
            }
        } else {
            onBindChildViewHolder((C) holder, flat.groupIndex, group, flat.childIndex);
        }
    }

    /** Expands or collapses the group whose row is at the flat position. */
    public void toggleGroup(int position) {
        FlatPosition flat = expandable.flatPosition(position);
        int count = expandable.groups.get(flat.groupIndex).getItemCount();
        boolean expand = !expandable.expanded[flat.groupIndex];
        expandable.expanded[flat.groupIndex] = expand;
        notifyItemChanged(position);
        if (expand) {
            notifyItemRangeInserted(position + 1, count);
        } else {
            notifyItemRangeRemoved(position + 1, count);
        }
    }

    /** The groups, which of them are expanded, and the flat positions of their rows. */
    public static class Expandable {
        public final List<? extends ExpandableItem> groups;
        public final boolean[] expanded;

        Expandable(List<? extends ExpandableItem> groups, boolean expanded) {
            this.groups = groups;
            this.expanded = new boolean[groups.size()];
            java.util.Arrays.fill(this.expanded, expanded);
        }

        int getFlatCount() {
            int count = 0;
            for (int i = 0; i < groups.size(); i++) {
                count += 1 + (expanded[i] ? groups.get(i).getItemCount() : 0);
            }
            return count;
        }

        public FlatPosition flatPosition(int position) {
            FlatPosition flat = new FlatPosition();
            int start = 0;
            for (int i = 0; i < groups.size(); i++) {
                int end = start + (expanded[i] ? groups.get(i).getItemCount() : 0);
                if (position <= end) {
                    flat.groupIndex = i;
                    flat.type = position == start ? FlatPosition.GROUP : FlatPosition.CHILD;
                    flat.childIndex = position - start - 1;
                    return flat;
                }
                start = end + 1;
            }
            throw new IndexOutOfBoundsException("position " + position + " is past the groups");
        }
    }
}
