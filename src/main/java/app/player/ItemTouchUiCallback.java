/*
 * Callbacks for drawing a dragged or swiped RecyclerView item, given as a View with its offsets dX
 * and dY and the action state, and for when that item is selected or cleared.
 */
package app.player;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface ItemTouchUiCallback {

    void onChildDraw(Canvas canvas, RecyclerView recyclerView,
                            View viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive);

    void onChildDrawOver(Canvas canvas, RecyclerView recyclerView,
                                View viewHolder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive);
    void onSelected(View view);

    void onClear(View view);
}
