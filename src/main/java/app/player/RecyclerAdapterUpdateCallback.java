/*
 * Forwards each SortedList change notification straight to the RecyclerView adapter's matching
 * notify call with the same positions and counts. A subclass only has to supply the comparison
 * callbacks that SortedList.Callback leaves abstract.
 */
package app.player;

import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;

public abstract class RecyclerAdapterUpdateCallback<T2> extends SortedList.Callback<T2> {

    final RecyclerView.Adapter adapter;

    public RecyclerAdapterUpdateCallback(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onInserted(int position, int count) {
        adapter.notifyItemRangeInserted(position, count);
    }

    @Override
    public void onRemoved(int position, int count) {
        adapter.notifyItemRangeRemoved(position, count);
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onChanged(int position, int count) {
        adapter.notifyItemRangeChanged(position, count);
    }

    /**
     * The payload is passed through so the adapter can rebind changed items partially instead of
     * fully.
     */
    @Override
    public void onChanged(int position, int count, Object payload) {
        adapter.notifyItemRangeChanged(position, count, payload);
    }
}
