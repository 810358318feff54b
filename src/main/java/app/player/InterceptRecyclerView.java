/*
 * A RecyclerView that declines a touch gesture whose down event lands outside every child, so
 * touches on its empty area can reach the views beneath it. Touches on a child, and touches when
 * there are no children, are dispatched normally.
 */
package app.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public class InterceptRecyclerView extends RecyclerView {
    public InterceptRecyclerView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false for ACTION_DOWN means this view receives no further events of that
        // gesture.
        return event.getAction() == MotionEvent.ACTION_DOWN && this.isTouchOutsideChildren(event)
                ? false : super.dispatchTouchEvent(event);
    }

    /**
     * True only when at least one child exists and the point falls in no child's bounds. Edges
     * count as inside, so with a child spanning top 0 to bottom 40, y = 40 is inside and y = 50 is
     * outside.
     */
    private boolean isTouchOutsideChildren(MotionEvent event) {
        boolean outsideChildren = false;
        int childCount;
        if ((childCount = this.getChildCount()) > 0) {
            for (int i = 0; i < childCount; ++i) {
                View child = this.getChildAt(i);
                if (child != null) {
                    boolean insideVertically = event.getY() >= (float) child.getTop()
                            && event.getY() <= (float) child.getBottom();
                    boolean insideHorizontally = event.getX() >= (float) child.getLeft()
                            && event.getX() <= (float) child.getRight();

                    if (insideHorizontally && insideVertically) {
                        return outsideChildren;
                    }
                }
            }

            outsideChildren = true;
        }
        return outsideChildren;
    }
}
