/*
 * Base RecyclerView adapter that shows one placeholder row when items is null or empty and an
 * emptyView has been set, and otherwise hands real rows to subclasses. View type 0 means the
 * placeholder and 1 means a data row. getItemViewType and getItemCount follow the same branches,
 * so the placeholder fills exactly one slot.
 */
package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class EmptyAwareAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {


    final RecyclerView recyclerView;
    public List<T> items;
    View emptyView; // 空默认视图


    static class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(View itemView) {
            super(itemView);
        }

    }


    public EmptyAwareAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }


    @Override

    public int getItemViewType(int position) {
        // Example: items empty and emptyView set gives count 1 and type 0. With emptyView null the
        // count is 0, so this branch is never asked for a position.
        if (items == null || items.size() == 0) {
            if (emptyView != null) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }


    @Override

    public int getItemCount() {
        if (items == null || items.size() == 0) {
            if (emptyView != null) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return items.size();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // The same emptyView instance becomes the holder's item view every time this runs.
            return new EmptyAwareAdapter.EmptyHolder(emptyView);
        }
        return createHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skipping the placeholder means bindHolder only sees positions that index into items.
        if (getItemViewType(position) == 1) {
            bindHolder((VH) holder, position);
        }

    }


    /**
     * Called for every view type except 0, which the base class handles itself.
     */
    public abstract VH createHolder(ViewGroup parent, int viewType);


    public abstract void bindHolder(VH holder, int position);
}
