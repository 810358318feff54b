/*
 * Adapts ListUpdateCallback events, such as those dispatched from a DiffUtil result, into the
 * adapter's range notifications. RecyclerView can then animate only the affected items instead of
 * rebinding everything.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.RecyclerView;

/**
 * A ListUpdateCallback that dispatches update events to the
 * given adapter.
 *
 */
public final class RecyclerViewUpdateCallback implements ListUpdateCallback {
    @NonNull
    private final RecyclerView.Adapter adapter;

    public RecyclerViewUpdateCallback(@NonNull RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onInserted(int position, int count) {
        // Positions and counts are passed through unchanged, so they must already refer to the
        // adapter's current positions.
        adapter.notifyItemRangeInserted(position, count);
    }

    @Override
    public void onRemoved(int position, int count) {
        adapter.notifyItemRangeRemoved(position, count);
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        // A move covers exactly one item, which is why this callback takes no count.
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onChanged(int position, int count, Object payload) {
        // The payload is forwarded as is, so the adapter can rebind only part of each changed
        // item. A null payload asks for a full rebind.
        adapter.notifyItemRangeChanged(position, count, payload);
    }
}
