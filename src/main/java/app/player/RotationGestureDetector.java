/*
 * Turns a two-finger touch stream into step-by-step rotation. On each move with both fingers down,
 * it measures how far the line between the fingers turned since the previous move. It stores that
 * signed change in degrees and calls the listener, which reads it through getAngle. The angle is
 * not summed, so a listener that wants a total must add up the changes itself.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.MotionEvent;

public class RotationGestureDetector {
    private static final int INVALID_POINTER_INDEX = -1;
    private float fX, fY, sX, sY;
    /**
     * These hold pointer indices from findPointerIndex, not pointer ids; -1 means that finger is
     * not tracked.
     */
    private int ptrID1, ptrID2;
    private float mAngle;

    private OnRotationGestureListener mListener;

    public RotationGestureDetector(OnRotationGestureListener listener){
        mListener = listener;
        ptrID1 = INVALID_POINTER_INDEX;
        ptrID2 = INVALID_POINTER_INDEX;
    }

    public float getAngle(){
        return mAngle;
    }

    public boolean onTouchEvent(@NonNull MotionEvent event){
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                fX = event.getX();
                fY = event.getY();
                ptrID1 = event.findPointerIndex(event.getPointerId(0));
                // The positions stored at a down event only seed the baseline. isFirst makes the
                // next move report 0 and record the real positions of both fingers.
                mAngle = 0;
                isFirst = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                sX = event.getX();
                sY = event.getY();
                ptrID2 = event.findPointerIndex(event.getPointerId(event.getActionIndex()));
                mAngle = 0;
                isFirst = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // The count check keeps the second index inside the event's pointer range.
                if (ptrID1 != INVALID_POINTER_INDEX && ptrID2 != INVALID_POINTER_INDEX && event.getPointerCount() > ptrID2){
                    float nfX, nfY, nsX, nsY;
                    nfX = event.getX(ptrID1);
                    nfY = event.getY(ptrID1);
                    nsX = event.getX(ptrID2);
                    nsY = event.getY(ptrID2);
                    if (isFirst){
                        mAngle = 0;
                        isFirst = false;
                    }else {
                        mAngle = angleBetween(sX, sY, fX, fY, nsX, nsY, nfX, nfY);
                    }

                    if (mListener != null){
                        mListener.onRotation(this);
                    }
                    fX = nfX;
                    fY = nfY;
                    sX = nsX;
                    sY = nsY;
                }
                break;
            // ACTION_UP always clears the first index, and ACTION_POINTER_UP always clears the
            // second, whichever finger was lifted.
            case MotionEvent.ACTION_UP:
                ptrID1 = INVALID_POINTER_INDEX;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                ptrID2 = INVALID_POINTER_INDEX;
                break;
        }
        // Always returns true, and the listener's return value is ignored.
        return true;
    }

    private boolean isFirst;

    //计算两条线的旋转角度
    private float angleBetween(float fX, float fY, float sX, float sY, float nfX, float nfY,
                               float nsX, float nsY){
        float angle1 = (float) Math.atan2((fY - sY), (fX - sX));
        float angle2 = (float) Math.atan2((nfY - nsY), (nfX - nsX));

        //修正角度
        return computeAngleDelta((float) Math.toDegrees(angle1), (float) Math.toDegrees(angle2));
    }

    //针对360旋转的特殊处理
    private float computeAngleDelta(float startAngle, float endAngle){
        // Wraps the difference into -180..180, so a turn from 170 to -170 gives -340 + 360 = 20
        // rather than -340.
        float angle = endAngle%360 - startAngle%360;
        if(angle < -180.f)
            angle += 360.0f;
        else if (angle > 180.f)
            angle -= 360.0f;
        return angle;
    }

    public interface OnRotationGestureListener{
        boolean onRotation(RotationGestureDetector rotationDetector);
    }

    public static class SimpleOnRotationGestureListener implements OnRotationGestureListener{

        @Override
        public boolean onRotation(RotationGestureDetector rotationDetector){
            return false;
        }
    }

}
