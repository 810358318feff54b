/*
 * Drives a vertical drag-to-dismiss gesture for one view by implementing ViewDragHelper callbacks
 * for DraggableLayout. Each position change stores left and top and asks the layout to rescale the
 * view. On release it settles either back to zero or to plus or minus the full range. When a drag
 * or settle comes to rest at the full range, the layout's exit runs. The range comes from the
 * layout's getVerticalDraggableRange.
 */
package com.bilibili.bplus.following.widget.draggableView;

import android.support.annotation.NonNull;
import android.support.v4.widget.ViewDragHelper;
import android.view.View;

public class DragCallback extends ViewDragHelper.Callback {

    /**
     * Last position reported by the helper; DraggableLayout lays the container out at these
     * values.
     */
    public int left;
    public int top;

    private DraggableLayout layout;
    private View capturedView;

    private int dragState;

    public DragCallback(DraggableLayout layout, View capturedView) {
        this.layout = layout;
        this.capturedView = capturedView;

        this.dragState = 0;
    }

    @Override
    public void onViewDragStateChanged(int state) {
        if (state != dragState) {
            // Only a drag or settle that stops with abs(top) equal to the range, as after a
            // closing settle, ends the screen.
            if ((dragState == ViewDragHelper.STATE_DRAGGING || dragState == ViewDragHelper.STATE_SETTLING) && state == ViewDragHelper.STATE_IDLE) {
                if (Math.abs(top) == layout.getVerticalDraggableRange()) layout.exit();
            }
            if (state == ViewDragHelper.STATE_DRAGGING) {
                layout.dispatchDragStart();
            }
            dragState = state;
        }
    }

    @Override
    public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
        this.left = left;
        this.top = top;

        layout.applyDragEffect();
    }

    @Override
    public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
        boolean settleToClosed = false;

        if (top == 0 || top >= layout.getVerticalDraggableRange()) {
            if (top == 0) {
                layout.smoothSlideTo(0);
                layout.dispatchDragEnd();
            }
            return;
        }

        //Drag velocity > threshold -- exit
        if (Math.abs(yvel) > 3000) settleToClosed = true;
            //Dragged past 30% of the range, scaled by the view's current scale -- exit
        else {
            // Example with range 1000: the threshold is 300, and at top 400 the scale is 0.6, so
            // 400 > 180 closes; at top 100 the scale is 0.9, and 100 < 270 settles back to 0.
            final int threshold = (int) (0.3F * layout.getVerticalDraggableRange());
            if (Math.abs(top) > threshold * capturedView.getScaleX()) {
                settleToClosed = true;
            }
        }

        final int vdRange = layout.getVerticalDraggableRange();
        // The close target keeps the drag's direction, so top -400 settles to -1000.
        final int distanceToSettleZeroPoint = (top < 0) ? vdRange * -1 : vdRange;
        final int settleTop = (settleToClosed) ? distanceToSettleZeroPoint : 0;
        layout.smoothSlideTo(settleTop);
        if (!settleToClosed) {
            layout.dispatchDragEnd();
        }
    }

    @Override
    public int getViewVerticalDragRange(@NonNull View child) {
        return layout.getVerticalDraggableRange();
    }

    @Override
    public boolean tryCaptureView(@NonNull View child, int pointerId) {
        return child.equals(capturedView);
    }

    @Override
    public int clampViewPositionHorizontal(@NonNull View child, int top, int dy) {
        return top;
    }

    @Override
    public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
        final int vdRange = layout.getVerticalDraggableRange();
        return Math.min(Math.max(top, -vdRange), vdRange);
    }
}
