/*
 * Base for touch detectors. handleTouch masks the action code and passes the event to
 * onStartAction while idle, or to onProgressAction once a subclass sets inProgress; it always
 * returns true. Subclasses must set startEvent before calling updateEvents. updateEvents keeps a
 * copy of the latest event and its time and pressure relative to the start. reset recycles both
 * copies.
 */
package app.player;

import android.content.Context;
import android.view.MotionEvent;

public abstract class TouchGestureDetector {

    protected final Context context;
    protected boolean inProgress;
    protected MotionEvent startEvent;
    protected MotionEvent lastEvent;
    protected float currentPressure;
    protected float startPressure;
    protected long timeDelta;

    public TouchGestureDetector(Context context) {
        this.context = context;
    }

    public boolean handleTouch(final MotionEvent event) {
        boolean handled = true;

        // Masking strips the pointer-index bits, so a second finger's ACTION_POINTER_DOWN matches
        // a single constant.
        final int actionCode = event.getAction() & MotionEvent.ACTION_MASK;

        if (!inProgress) {
            onStartAction(actionCode, event);
        } else {
            onProgressAction(actionCode, event);
        }

        return handled;
    }

    protected abstract void onStartAction(final int actionCode, final MotionEvent event);

    protected abstract void onProgressAction(final int actionCode, final MotionEvent event);

    /**
     * Requires a non-null startEvent. timeDelta is milliseconds since the start event, and each
     * pressure is read at its event's action index, which is the first pointer for ACTION_MOVE.
     */
    protected void updateEvents(final MotionEvent event) {
        MotionEvent prevEvent = this.startEvent;

        if (lastEvent != null) {
            lastEvent.recycle();
            lastEvent = null;
        }

        // The event is copied because the framework may reuse the instance it passes in; the
        // previous copy is recycled first.
        lastEvent = MotionEvent.obtain(event);
        timeDelta = event.getEventTime() - prevEvent.getEventTime();
        currentPressure = event.getPressure(event.getActionIndex());
        startPressure = prevEvent.getPressure(prevEvent.getActionIndex());
    }

    protected void reset() {
        if (startEvent != null) {
            startEvent.recycle();
            startEvent = null;
        }

        if (lastEvent != null) {
            lastEvent.recycle();
            lastEvent = null;
        }

        inProgress = false;
    }
}
