/*
 * Adds two-finger geometry to TouchGestureDetector. Each updateEvents call stores the vector from
 * pointer 0 to pointer 1 in both the start event and the current event, and RotateGestureDetector
 * compares the angles of the two. Both events must carry at least two pointers.
 */
package app.player;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class TwoFingerGestureDetector2 extends TouchGestureDetector {

    private final float edgeSlop;
    private float scratchX;
    private float scratchY;
    protected float startDeltaX;
    protected float startDeltaY;
    protected float currentDeltaX;
    protected float currentDeltaY;

    public TwoFingerGestureDetector2(Context context) {
        super(context);
        final ViewConfiguration config = ViewConfiguration.get(context);
        // The edge slop comes from ViewConfiguration, already scaled to the display density.
        edgeSlop = config.getScaledEdgeSlop();
    }

    @Override
    protected abstract void onStartAction(final int actionCode, final MotionEvent event);

    @Override
    protected abstract void onProgressAction(final int actionCode, final MotionEvent event);

    @Override
    protected void updateEvents(final MotionEvent event) {
        super.updateEvents(event);

        // Read after super.updateEvents, which replaces only lastEvent, so this is still the
        // gesture's start event.
        final MotionEvent prevEvent = this.startEvent;

        scratchX = scratchY = -1;

        final float px0 = prevEvent.getX(0);
        final float py0 = prevEvent.getY(0);
        final float px1 = prevEvent.getX(1);
        final float py1 = prevEvent.getY(1);
        final float pvx = px1 - px0;
        final float pvy = py1 - py0;

        // Pointers at (100,200) and (300,200) give a start vector of (200,0).
        startDeltaX = pvx;
        startDeltaY = pvy;

        final float cx0 = event.getX(0);
        final float cy0 = event.getY(0);
        final float cx1 = event.getX(1);
        final float cy1 = event.getY(1);
        final float cvx = cx1 - cx0;
        final float cvy = cy1 - cy0;

        currentDeltaX = cvx;
        currentDeltaY = cvy;
    }
}
