/*
 * Renders a list of TypeMeta tabs with at most one selected, tracked as an index in
 * selectedPosition where -1 means none. Taps and selectById both go through select, which redraws
 * only the old and new rows and, for taps only, reports the new tab to the listener.
 */
package app.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.upper.api.bean.TypeMeta;

import java.util.ArrayList;
import java.util.List;

public class PartitionTabAdapter extends RecyclerView.Adapter<PartitionTabAdapter.TabHolder> {
    private OnTabSelectListener listener;

    private Context context;
    private final List<TypeMeta> types;
    /**
     * -1 means no tab is selected; any other value is an index into types.
     */
    private int selectedPosition = -1;

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public PartitionTabAdapter(List<TypeMeta> types) {
        // A null list becomes an empty one, so getItemCount and the lookups never see null.
        if (types == null) {
            this.types = new ArrayList<>();
        } else {
            this.types = types;
        }
    }

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();

        View itemView = LayoutInflater.from(context).inflate(R.layout.bili_app_activity_upper_partition_tab_item,
                parent, false);

        return new TabHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TabHolder holder, final int position) {
        TypeMeta meta = types.get(position);
        holder.titleView.setText(meta.name);
        // Selected state is set in both branches because a recycled holder may still show an
        // earlier selection.
        if (holder.getAdapterPosition() == selectedPosition) {
            holder.regionView.setSelected(true);
            holder.titleView.setSelected(true);
        } else {
            holder.regionView.setSelected(false);
            holder.titleView.setSelected(false);
        }

        holder.itemView.setOnClickListener(v -> {
            select(position, true);
        });
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        final View regionView;
        final TextView titleView;

        TabHolder(View itemView) {
            super(itemView);
            regionView = itemView.findViewById(R.id.region);
            titleView = (TextView) itemView.findViewById(R.id.text_regionTitle);
        }

    }

    /**
     * 选中指定位置，-1 表示取消选中
     */
    public void select(int position, boolean notifyListener) {
        // Reselecting the current tab does nothing, so the listener is not called twice for the
        // same tab.
        if (position == selectedPosition) {
            return;
        }

        // Out-of-range indexes other than -1 are ignored. Example: with 2 tabs and 0 selected,
        // select(1, true) redraws rows 0 and 1 and calls the listener with types.get(1) and 1.
        if (position != -1) {
            if (position < 0 || position >= types.size()) {
                return;
            }
        }

        int oldPosition = selectedPosition;
        selectedPosition = position;

        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }

        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition);

            if (notifyListener && listener != null) {
                listener.onTabSelected(types.get(selectedPosition), selectedPosition);
            }
        }

    }

    public int selectById(long id) {
        for (int i = 0; i < types.size(); i++) {
            if (id == types.get(i).id) {
                select(i, false);
                return i;
            }
        }
        // When no id matches, this falls back to the first tab without notifying the listener.
        // With an empty list, select(0) fails the range check, yet 0 is still returned.
        select(0, false);
        return 0;
    }

    public interface OnTabSelectListener {
        void onTabSelected(TypeMeta type, int position);
    }
}
