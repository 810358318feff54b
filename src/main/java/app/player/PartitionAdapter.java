/*
 * Lists Child partitions with a title, a description and a check icon on at most one selected row.
 * The selection is kept as both a position and a child id, and a row shows the icon only when both
 * match. selectPosition moves the selection, redraws the old and new rows, and may tell the
 * listener. selectById looks up an id and selects it without telling the listener.
 */
package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.upper.api.bean.Child;

import java.util.ArrayList;
import java.util.List;

public class PartitionAdapter extends RecyclerView.Adapter<PartitionAdapter.PartitionHolder> {

    /**
     * Never null, because the constructor and setChildren replace null with an empty list.
     */
    private List<Child> children;
    /**
     * -1 means nothing is selected, both here and for selectedId.
     */
    private int selectedPosition = -1;
    private long selectedId = -1;
    private OnPartitionSelectedListener listener;

    public PartitionAdapter(List<Child> children) {
        if (children == null) children = new ArrayList<>();
        this.children = children;
    }

    @Override
    public PartitionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bili_app_activity_upper_partition_content_item, parent, false);
        return new PartitionHolder(view);
    }

    @Override
    public void onBindViewHolder(PartitionHolder holder, final int position) {
        final Child child = children.get(position);
        holder.titleView.setText(child.name);
        holder.descView.setText(child.desc);
        // Both checks are needed. For example, with position 2 and id 7 selected, if setChildren
        // puts id 9 at position 2, that row keeps its icon hidden.
        if (holder.getAdapterPosition() == selectedPosition && selectedId == child.id) {
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.INVISIBLE);
        }
        // The lambda captures the position and id from this bind; a tap selects them and tells the
        // listener.
        holder.itemView.setOnClickListener((view) -> selectPosition(position, child.id, true));
    }

    @Override
    public int getItemCount() {
        return children.size();
    }

    public void setChildren(List<Child> children) {
        if (children == null) children = new ArrayList<>();
        this.children = children;
        // The selection fields are kept, so the icon reappears only if the same id lands at the
        // same position.
        notifyDataSetChanged();
    }

    public void setOnPartitionSelectedListener(OnPartitionSelectedListener listener) {
        this.listener = listener;
    }

    public void selectPosition(int position, long id, boolean notify) {
        // -1 passes through to clear the selection; any other out-of-range position returns with
        // nothing changed. For example, with 4 children, position 4 is ignored.
        if (position != -1 && (position < 0 || position >= children.size())) return;
        selectedId = id;
        // The old row is redrawn too, so its icon hides.
        int oldPosition = selectedPosition;
        selectedPosition = position;
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition);
            // Clearing with -1 never reaches the listener, and notify false keeps the selection
            // silent.
            if (notify && listener != null) {
                listener.onPartitionSelected(children.get(selectedPosition), selectedPosition);
            }
        }
    }

    public int selectById(long id) {
        final int count = children.size();
        for (int index = 0; index < count; index++) {
            if (id == children.get(index).id) {
                selectPosition(index, id, false);
                return index;
            }
        }
        // Returns 0 both when the id sits at index 0 and when it is not found; when it is not
        // found, the selection is left as it was.
        return 0;
    }

    static class PartitionHolder extends RecyclerView.ViewHolder {

        final TextView titleView;
        final TextView descView;
        final ImageView iconView;

        PartitionHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            descView = (TextView) itemView.findViewById(R.id.tv_des);
            iconView = (ImageView) itemView.findViewById(R.id.img_icon);
        }
    }

    public interface OnPartitionSelectedListener {
        void onPartitionSelected(Child select, int position);
    }
}
