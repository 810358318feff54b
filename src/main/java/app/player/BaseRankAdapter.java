/*
 * Base RecyclerView adapter that owns the item list and fixes the framework callbacks as final, so
 * subclasses only build a holder in createHolder and fill it in bindItem with the item at the
 * bound position.
 */
package app.player;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRankAdapter<I> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rank icon drawables keyed by zero-based position; only keys 0, 1 and 2 are filled.
     */
    protected static SparseIntArray rankIcons = new SparseIntArray(3);

    static {
        rankIcons.put(0, R.drawable.widget_ic_live_rank_first);
        rankIcons.put(1, R.drawable.widget_ic_live_rank_second);
        rankIcons.put(2, R.drawable.widget_ic_live_rank_third);
    }

    protected List<I> items = new ArrayList<>();

    @Override
    public int getItemViewType(int position) {
        // Type 1 for the top row and 2 for the rest; onCreateViewHolder ignores it and builds
        // every row through createHolder.
        return position == 0 ? 1 : 2;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(getItem(position), holder);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent);
    }

    protected final I getItem(int position) {
        return items.get(position);
    }

    protected abstract RecyclerView.ViewHolder createHolder(ViewGroup parent);

    protected abstract void bindItem(I item, RecyclerView.ViewHolder holder);
}
