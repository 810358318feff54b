/*
 * Applies the default drawing for a dragged or swiped list item: it moves the item view by the
 * given offsets and restores it on clear. On Lollipop and later, the first active draw frame lifts
 * the view one unit above the highest sibling's elevation. It stores the view's previous elevation
 * in a view tag, and onClear reads that tag back to restore it. onSelected and onChildDrawOver do
 * nothing.
 */
package app.player;

import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.recyclerview.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Package private class to be used as the default implementation of ItemTouchUiCallback.
 */
class ItemTouchUIUtilDefault implements ItemTouchUiCallback {

    /**
     * 默认实现
     */
    static final ItemTouchUiCallback INSTANCE = new ItemTouchUIUtilDefault();

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, View view,
            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isCurrentlyActive) {
                // The tag doubles as a "lifted already" marker. Only the first active frame of a
                // drag sees null, records the old elevation and raises the view. Every later frame
                // skips this block, so the siblings are not rescanned.
                Object originalElevation = view.getTag(R.id.item_touch_helper_previous_elevation);
                if (originalElevation == null) {
                    originalElevation = ViewCompat.getElevation(view);
                    // Example: with siblings at elevations 0, 2 and 4, the dragged view gets 5.
                    float newElevation = 1f + findMaxElevation(recyclerView, view);
                    ViewCompat.setElevation(view, newElevation);
                    view.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
                }
            }
        }
        // Translation is applied on every API level, outside the elevation branch.
        view.setTranslationX(dX);
        view.setTranslationY(dY);
    }

    /**
     * Scans every attached child except the dragged view. It returns 0 when there are no other
     * children or none has a positive elevation, because max starts at 0.
     */
    private static float findMaxElevation(RecyclerView recyclerView, View itemView) {
        final int childCount = recyclerView.getChildCount();
        float max = 0;
        for (int i = 0; i < childCount; i++) {
            final View child = recyclerView.getChildAt(i);
            if (child == itemView) {
                continue;
            }
            final float elevation = ViewCompat.getElevation(child);
            if (elevation > max) {
                max = elevation;
            }
        }
        return max;
    }

    @Override
    public void onClear(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
            // The tag was stored from ViewCompat.getElevation, a float boxed to Float. The tag is
            // cleared whether or not it matched, so the next drag records a fresh elevation.
            if (tag != null && tag instanceof Float) {
                ViewCompat.setElevation(view, (Float) tag);
            }
            view.setTag(R.id.item_touch_helper_previous_elevation, null);
        }
        // Resets what onChildDraw applied every frame.
        view.setTranslationX(0f);
        view.setTranslationY(0f);
    }

    @Override
    public void onSelected(View view) {

    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
            View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {

    }
}
