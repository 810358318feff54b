package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

/**
 * Drags the clip sort row's items sideways to reorder them (ClipAdapter.moveItem); no swiping.
 */
public class ThemeTouchCallback extends ItemTouchHelper.Callback {
    private final RecyclerView recyclerView;

    public ThemeTouchCallback(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if (!(adapter instanceof ClipAdapter)) return false;
        ((ClipAdapter) adapter).moveItem(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
