/*
 * Turns a stream of MotionEvents into the change in angle between two touching fingers, one move
 * at a time. Down events record which pointer indices to follow. Each move that has both indices
 * set and enough pointers computes how far the line through the two fingers has turned since the
 * previous move. That value is stored in rotation, and then the listener is called; it reads the
 * value through getRotation. The first move after either down reports 0 and only sets the
 * baselines, and every event of a gesture must reach onTouchEvent in order for the indices and
 * baselines to stay in step.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.MotionEvent;

public class TwoFingerGestureDetector {

    /**
     * 上一次两个触点的坐标
     */
    private float prevFirstX;
    private float prevFirstY;
    private float prevSecondX;
    private float prevSecondY;


    /**
     * True right after a down event; it makes the next move report 0 and only record the finger
     * positions.
     */
    private boolean rotating;
    /**
     * Degrees turned between the last two moves, kept within -180 to 180. It is not the total
     * since the gesture began.
     */
    private float rotation;
    /**
     * Indices into the event's pointer arrays; -1 means that finger is not tracked.
     */
    private int firstPointerIndex;
    private int secondPointerIndex;
    private Listener listener;

    /**
     * Listener that ignores every gesture and returns false.
     */
    public static class SimpleListener implements Listener {
        @Override
        public boolean onGesture(TwoFingerGestureDetector detector) {
            return false;
        }
    }

    public interface Listener {
        /**
         * The detector does not read the return value.
         */
        boolean onGesture(TwoFingerGestureDetector detector);
    }

    public TwoFingerGestureDetector(final Listener listener) {
        this.listener = listener;
        firstPointerIndex = -1;
        secondPointerIndex = -1;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean onTouchEvent(@NonNull MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                prevSecondX = e.getX();
                prevSecondY = e.getY();
                // Index of the first finger. Its position is stored as a baseline, which the first
                // move replaces.
                firstPointerIndex = e.findPointerIndex(e.getPointerId(0));
                rotation = 0.0f;
                rotating = true;
                break;
            case MotionEvent.ACTION_UP:
                firstPointerIndex = -1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                prevFirstX = e.getX();
                prevFirstY = e.getY();
                // If the new finger got the same index as the first, the first is moved to the
                // other of indices 0 and 1, so the two never share an index.
                secondPointerIndex = e.findPointerIndex(e.getPointerId(e.getActionIndex()));
                if (secondPointerIndex == firstPointerIndex) {
                    firstPointerIndex = secondPointerIndex == 0 ? 1 : 0;
                }
                rotation = 0.0f;
                rotating = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                secondPointerIndex = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Also needs more pointers than the second index, so getX reads only pointers
                // present in this event.
                if (firstPointerIndex != -1 && secondPointerIndex != -1 && e.getPointerCount() > secondPointerIndex) {
                    float nfx = e.getX(firstPointerIndex);
                    float nfy = e.getY(firstPointerIndex);
                    float nsx = e.getX(secondPointerIndex);
                    float nsy = e.getY(secondPointerIndex);
                    // rotation is reset either way: to 0 on the first move after a down, otherwise
                    // to the turn from the previous finger line to the current one.
                    if (rotating) {
                        rotation = 0.0f;
                    } else {
                        // 计算新旋转的角度
                        rotation = calculateAngle(prevFirstX, prevFirstY, prevSecondX, prevSecondY, nsx, nsy, nfx, nfy);
                    }
                    rotating = false;
                    if (listener != null) {
                        // The listener runs before the baselines below are updated, so getRotation
                        // returns this move's change.
                        listener.onGesture(this);
                    }
                    // Baselines are stored crosswise, with the new second point as prevFirst and
                    // the new first point as prevSecond. This matches the order in which
                    // calculateAngle receives the new points, so both lines run from the second
                    // finger to the first.
                    prevFirstX = nsx;
                    prevFirstY = nsy;
                    prevSecondX = nfx;
                    prevSecondY = nfy;
                }
                break;
        }
        // Returns true for every event, whether or not a rotation was measured.
        return true;
    }

    /**
     * 计算两个线段的角度值
     * 先计算出两条直线和X轴的角度,再求出两个角度值的差值
     *
     * @param x1 直线1点1X坐标
     * @param y1 直线1点1Y坐标
     * @param x2 直线1点2X坐标
     * @param y2 直线1点2Y坐标
     * @param x3 直线2点1X坐标
     * @param y3 直线2点1Y坐标
     * @param x4 直线2点2X坐标
     * @param y4 直线2点2Y坐标
     */
    private float calculateAngle(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        // Each atan2 gives a line's direction in degrees, in (-180, 180]. normalizeAngle then
        // returns the second direction minus the first.
        float angle;
        angle = normalizeAngle((float) Math.toDegrees((float) Math.atan2((y1 - y2), x1 - x2)), (float) Math.toDegrees((float) Math.atan2((y3 - y4), (x3 - x4))));
        return angle;
    }

    private float normalizeAngle(float alpha, float theta) {
        // Also writes the rotation field directly. A difference beyond ±180 is wrapped by 360 to
        // give the shorter turn: going from 170 to -170 gives -340, which becomes 20.
        rotation = theta % 360.0f - alpha % 360.0f;
        if (rotation < -180.0f) {
            rotation += 360.0f;
        } else if (rotation > 180.0f) {
            rotation -= 360.0f;
        }
        return rotation;
    }
}
