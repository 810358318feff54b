/*
 * Turns multi-touch events into a rotation angle between two chosen fingers. onTouchEvent passes
 * each event to handleTouchEvent. When a new finger goes down, it copies the event as the start
 * event, picks the finger pair, computes both vectors and asks the listener whether rotation
 * begins. Each later move with two or more fingers recomputes the current vector, and the
 * listener's onRotation result decides whether that move becomes the new start. A down, up,
 * cancel, or a finger lift leaving fewer than two fingers ends any rotation and recycles the
 * copied events.
 */
package app.player;

import android.util.Log;
import android.view.MotionEvent;

public class RotateGestureDetector2 {

    private static final String TAG = RotateGestureDetector2.class.getSimpleName();

    /**
     * Copy of the event the angle is measured from; this class obtains and recycles it, and
     * updateVectors needs it non-null.
     */
    private MotionEvent startEvent;

    /** 参与旋转计算的第一个手指索引 */
    private int pointer1Index = 0;

    /** 参与旋转计算的第二个手指索引 */
    private int pointer2Index = 1;

    /**
     * Holds the listener's onRotationBegin answer and gates whether onRotationEnd is sent.
     */
    private boolean rotating;

    /**
     * Vector from the first to the second chosen finger in startEvent.
     */
    private double startDeltaX;
    private double startDeltaY;

    private RotateGestureListener listener;

    public RotateGestureDetector2(RotateGestureListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false when there is no listener, or when handling throws and the exception is
     * logged; otherwise true.
     */
    public boolean onTouchEvent(MotionEvent event) {

        try {
            if (listener != null) {
                return handleTouchEvent(event);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return false;
    }

    private boolean handleTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        boolean cancel = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;

        // A new first finger or the end of the gesture closes any rotation in progress.
        if (action == MotionEvent.ACTION_DOWN || cancel) {
            if (rotating) {
                listener.onRotationEnd(this);
            }

            reset();

        } else {
            int pointerCount = event.getPointerCount();

            if (action == MotionEvent.ACTION_POINTER_UP) {

                // 手指数目<2  轮盘只需要最少两根手指
                if (pointerCount <= 2) {
                    if (rotating) {
                        listener.onRotationEnd(this);
                    }

                    reset();

                } else {
                    // With three or more fingers left, the pair is rechosen without the lifted
                    // one, and clearing startEvent makes the next move obtain a fresh start event.
                    choosePointers(event);

                    if (startEvent != null) {
                        startEvent.recycle();
                    }
                    startEvent = null;
                }

            } else {
                /* 有手指按下，挑选下发事件的手指 */
                if (action == MotionEvent.ACTION_POINTER_DOWN) {
                    if (startEvent != null) {
                        startEvent.recycle();
                    }
                    startEvent = MotionEvent.obtain(event);

                    choosePointers(event);

                    updateVectors(event);

                    rotating = listener.onRotationBegin(this);
                }

                // Moves with a single finger are ignored.
                if (action == MotionEvent.ACTION_MOVE && pointerCount >= 2) {

                    if (startEvent == null) {
                        startEvent = MotionEvent.obtain(event);
                    }

                    updateVectors(event);

                    // True rebases the start on this move, so the next angle is relative to it;
                    // false keeps measuring from the original start.
                    if (listener.onRotation(this)) {

                        startEvent.recycle();
                        startEvent = MotionEvent.obtain(event);
                    }
                }
            }
        }

        return true;
    }

    /**
     *选择两个手指参与旋转计算：取x或y方向上分布范围更大的一侧，选用该方向两端的手指
     * 如果有4个手指顺序是1、2、3、4可以选择1手指和4手指组合下发轮盘事件
     * 如果有三手指顺序是1、2、3可以选择1手指和3手指组合下发轮盘事件
     */
    private void choosePointers(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // Stays at Integer.MAX_VALUE unless a finger is lifting, so no pointer is skipped and no
        // index is shifted below.
        int index = Integer.MAX_VALUE;

        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            index = event.getActionIndex();
        }

        if (pointerCount <= 2) {
            pointer1Index = 0;
            pointer2Index = 1;

        } else {
            int maxYIndex = 0;
            int maxXIndex = 0;
            int minYIndex = 0;
            int minXIndex = 0;
            float maxY = 0;
            float maxX = 0;
            float minY = Float.MAX_VALUE;
            float minX = Float.MAX_VALUE;

            for (int i = 0; i < pointerCount; i++) {
                if (i != index) {
                    float x = event.getX(i);
                    float y = event.getY(i);

                    if (x <= minX) {
                        minXIndex = i;
                        minX = x;
                    }

                    if (x >= maxX) {
                        maxXIndex = i;
                        maxX = x;
                    }

                    if (y <= minY) {
                        minYIndex = i;
                        minY = y;
                    }

                    if (y >= maxY) {
                        maxYIndex = i;
                        maxY = y;
                    }
                }
            }

            // Picks the extreme pair on the wider axis and subtracts one from indices above the
            // lifted finger, since those pointers move down once it leaves. For example, three
            // fingers on one row at x 10, 50 and 200, with index 1 lifting, give the pair 0 and 1.
            if (maxX - minX > maxY - minY) {
                pointer1Index = minXIndex >= index ? minXIndex - 1 : minXIndex;
                pointer2Index = maxXIndex >= index ? maxXIndex - 1 : maxXIndex;

            } else {
                pointer1Index = minYIndex >= index ? minYIndex - 1 : minYIndex;
                pointer2Index = maxYIndex >= index ? maxYIndex - 1 : maxYIndex;
            }
        }
    }

    /**
     * Copies the event as currentEvent and derives both vectors with the same two pointer indices,
     * one from startEvent and one from this copy.
     */
    private void updateVectors(MotionEvent event) {

        // 释放上一次的动作事件
        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }

        currentEvent = MotionEvent.obtain(event);

        MotionEvent first = startEvent;
        MotionEvent second = currentEvent;
        float firstX = first.getX(pointer1Index);
        float firstY = first.getY(pointer1Index);
        float secondX = first.getX(pointer2Index);
        float secondY = first.getY(pointer2Index);

        startDeltaX = secondX - firstX;
        startDeltaY = secondY - firstY;

        firstX = second.getX(pointer1Index);
        firstY = second.getY(pointer1Index);
        secondX = second.getX(pointer2Index);
        secondY = second.getY(pointer2Index);

        currentDeltaX = secondX - firstX;
        currentDeltaY = secondY - firstY;
    }

    /**
     * Subtracts the start vector's angle from the current one and converts to degrees with no
     * wrapping, so the result lies between -360 and 360; e.g. start (1,0) and current (0,1) give
     * 90.
     */
    public float getRotationDegrees() {
        double start = Math.atan2(currentDeltaY, currentDeltaX);
        double current = Math.atan2(startDeltaY, startDeltaX);

        return (float) ((180.0f * (start - current)) / Math.PI);
    }

    private void reset() {
        rotating = false;

        if (startEvent != null) {
            startEvent.recycle();
            startEvent = null;
        }

        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }
    }

    /**
     * onRotationBegin sets whether a rotation is active and so whether onRotationEnd is later
     * sent; onRotation's result decides whether the start event is rebased.
     */
    public interface RotateGestureListener {

        boolean onRotationBegin(RotateGestureDetector2 recognizer);

        boolean onRotation(RotateGestureDetector2 recognizer);

        void onRotationEnd(RotateGestureDetector2 recognizer);
    }

    /**
     * Defaults accept every begin and never rebase, so angles stay relative to the start event.
     */
    public static abstract class RotateGestureAdapter
            implements RotateGestureListener {

        @Override
        public boolean onRotationBegin(RotateGestureDetector2 recognizer) {
            return true;
        }

        @Override
        public boolean onRotation(RotateGestureDetector2 recognizer) {
            return false;
        }

        @Override
        public void onRotationEnd(RotateGestureDetector2 recognizer) {
        }
    }


    private MotionEvent currentEvent;

    private double currentDeltaX;

    private double currentDeltaY;

}
