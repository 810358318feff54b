package app.player;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The music lists' adapter: each item's view type is its layout, a row that is an ItemViewHolder2
 * is handed its item, and a new list replaces the old one through a diff (rows match by
 * areItemsTheSame, the same object unless a list says otherwise).
 */
public abstract class ItemAdapter<T extends ViewTyped, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T> items = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(VH holder, int position) {
        if (holder instanceof ItemViewHolder2) {
            ((ItemViewHolder2<T>) holder).bind(items.get(position));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        if (payloads.isEmpty() || !(holder instanceof ItemViewHolder2)) {
            onBindViewHolder(holder, position);
        } else {
            ((ItemViewHolder2<T>) holder).bind(items.get(position), payloads);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<T> newItems) {
        final List<T> old = items;
        final List<T> next = new ArrayList<>(newItems);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return old.size();
            }

            @Override
            public int getNewListSize() {
                return next.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return ItemAdapter.this.areItemsTheSame(old, next, oldItemPosition, newItemPosition);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return old.get(oldItemPosition) == next.get(newItemPosition);
            }
        });
        items = next;
        result.dispatchUpdatesTo(this);
    }

    protected boolean areItemsTheSame(List lv, List rv, int lp, int rp) {
        return lv.get(lp) == rv.get(rp);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Removes every item shown with the given view type. */
    public void removeByType(int viewType) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getViewType() == viewType) {
                items.remove(i);
                notifyItemRemoved(i);
            }
        }
    }
}
