/*
 * Detects a two-finger rotation from the finger vectors kept by TwoFingerGestureDetector2. While
 * idle, a second finger down resets state and takes that event as the start; onRotate's return
 * value then sets whether progress mode begins. In progress, each move refreshes the vectors. If
 * the pressure ratio stays above 0.67 and onRotateStart returns true, the current event becomes
 * the new start, so getRotationDegrees measures from that point. Pointer up or cancel calls
 * onRotateEnd and resets.
 */
package app.player;

import android.content.Context;
import android.view.MotionEvent;

public class RotateGestureDetector extends TwoFingerGestureDetector2 {

    private final OnRotateListener listener;
    private boolean rotateEnabled;

    public RotateGestureDetector(Context context, final OnRotateListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onStartAction(final int actionCode, final MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Resetting first recycles any start and last events left from an earlier gesture
                // before new copies are taken.
                reset();

                startEvent = MotionEvent.obtain(event);
                timeDelta = 0;

                // updateEvents reads startEvent, so it must be set first; with start and current
                // equal, the first reported rotation is 0.
                updateEvents(event);

                // A true result makes handleTouch send later events to onProgressAction.
                inProgress = listener.onRotate(this);
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                if (rotateEnabled) {
                    inProgress = listener.onRotate(this);
                }
            }
            break;

            case MotionEvent.ACTION_POINTER_UP:
                if (!rotateEnabled) {
                    break;
                }

                break;
        }
    }

    @Override
    protected void onProgressAction(final int actionCode, final MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_MOVE: {
                updateEvents(event);

                // Compares current pressure with pressure at the start event; e.g. 0.45 against
                // 0.6 is 0.75 and passes the gate.
                if ((currentPressure / startPressure) > 0.67f) {
                    if (listener.onRotateStart(this)) {
                        // The old start copy is recycled before it is replaced by a fresh copy of
                        // the current event.
                        startEvent.recycle();
                        startEvent = MotionEvent.obtain(event);
                    }
                }
            }
            break;

            case MotionEvent.ACTION_POINTER_UP: {
                updateEvents(event);

                listener.onRotateEnd(this);
                // onRotateEnd runs before reset, so the listener can still read the start event
                // during the callback.
                reset();
            }
            break;

            case MotionEvent.ACTION_CANCEL:
                listener.onRotateEnd(this);
                reset();
                break;
        }
    }

    @Override
    protected void reset() {
        super.reset();
        rotateEnabled = false;
    }

    // Angle between the start and current finger vectors, in degrees.
    public float getRotationDegrees() {
        // With y growing downward, a clockwise turn on screen gives a negative value: start
        // (100,0) and current (0,100) give -90. The result is not wrapped, so angles of 170 and
        // -170 give 340.
        final double startAngle = Math.atan2(startDeltaY, startDeltaX);
        final double currentAngle = Math.atan2(currentDeltaY, currentDeltaX);
        return (float) ((startAngle - currentAngle) * 180.0d / Math.PI);
    }

    /**
     * Defaults that begin tracking (onRotate returns true) but never move the start event
     * (onRotateStart returns false).
     */
    public static class SimpleOnRotateListener implements OnRotateListener {

        @Override
        public boolean onRotateStart(RotateGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            return true;
        }

        @Override
        public void onRotateEnd(RotateGestureDetector detector) {
        }
    }

    public interface OnRotateListener {
        boolean onRotateStart(RotateGestureDetector detector);

        boolean onRotate(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }
}
