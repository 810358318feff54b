/*
 * Touch layer that lets the user drag a watermark rectangle and dismiss it with a double tap. A
 * drag starts only when ACTION_DOWN lands inside bounds. Each move reports a copy of bounds,
 * shifted by the total offset since the down point and kept inside the padded view; bounds itself
 * is shifted and clamped only on release. A release that moved less than tapSlop counts as a tap,
 * and two taps within a second clear bounds and call onDismissed.
 */
package com.bilibili.bilibililive.ui.livestreaming.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.player.DensityUtils2;
import app.player.GeometryUtils2;

public class WatermarkControlView extends View {

    public interface WatermarkListener {

        void onMoved(RectF floatingRect);

        void onDismissed();
    }

    /**
     * The first tap can never complete a pair, because its delta from zero is far above one
     * second.
     */
    private long lastTapTime = 0;
    private float downX, downY;
    private boolean dragging;

    private int tapSlop;

    private RectF bounds;
    private WatermarkListener listener;

    public WatermarkControlView(Context context) {
        this(context, null);
    }

    public WatermarkControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A tap must end within 3dp of its down point.
        tapSlop = DensityUtils2.dpToPx(context, 3f);
    }

    public void setWatermarkListener(WatermarkListener listener) {
        this.listener = listener;
    }

    /**
     * Returns a copy, so callers cannot move the stored rect.
     */
    public RectF getCurrentRect() {
        return new RectF(bounds);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Returning false on a miss means this view gets no further events of that
                // gesture.
                consumed = dragging = isTouchInside(event);
                if (dragging) {
                    downX = event.getX();
                    downY = event.getY();
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (dragging) {
                    // Offsets are measured from the down point, not the last move, because bounds
                    // is not updated until release.
                    moveBy(event.getX() - downX, event.getY() - downY);
                }
                consumed = true;
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (dragging) {
                    dragging = false;
                    consumed = true;
                    // The listener gets the final clamped position, then bounds is moved the same
                    // way so the next drag starts where the watermark ended.
                    moveBy(event.getX() - downX, event.getY() - downY);
                    bounds.offset(event.getX() - downX, event.getY() - downY);
                    clampToBounds(bounds);
                    if (GeometryUtils2.distance(downX, downY, event.getX(), event.getY()) < tapSlop) {
                        onTap();
                    }
                } else {
                    consumed = super.onTouchEvent(event);
                }
            }
            break;
            default:
                consumed = super.onTouchEvent(event);
                break;
        }
        return consumed;
    }


    private boolean isTouchInside(MotionEvent event) {
        //noinspection SimplifiableIfStatement
        if (bounds == null) {
            return false;
        }
        return bounds.contains(event.getX(), event.getY());
    }

    private void onTap() {
        // Dismiss the watermark if double tapped within a second
        long currentTime = System.currentTimeMillis();
        long delta = currentTime - lastTapTime;
        // For example, taps at 5000 and 5600 ms give a delta of 600, which is under 1000, so the
        // second tap dismisses.
        if (delta < 1000L) {
            dismiss();
        }
        lastTapTime = currentTime;
    }

    private void moveBy(float deltaX, float deltaY) {
        if (listener != null) {
            RectF newBounds = new RectF(bounds);
            newBounds.offset(deltaX, deltaY);
            clampToBounds(newBounds);
            listener.onMoved(newBounds);
        }
    }

    /**
     * Pushes the rect back inside the padded content area, checking left and top first. If the
     * rect is larger than that area, the right and bottom checks win and it sticks out at the left
     * or top.
     */
    private void clampToBounds(RectF newBounds) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (newBounds.left < left) {
            newBounds.offset(left - newBounds.left, 0);
        }
        if (newBounds.top < top) {
            newBounds.offset(0, top - newBounds.top);
        }
        if (newBounds.right > right) {
            newBounds.offset(right - newBounds.right, 0);
        }
        if (newBounds.bottom > bottom) {
            newBounds.offset(0, bottom - newBounds.bottom);
        }
    }

    private void dismiss() {
        bounds = null;
        if (listener != null) {
            listener.onDismissed();
        }

    }

}
