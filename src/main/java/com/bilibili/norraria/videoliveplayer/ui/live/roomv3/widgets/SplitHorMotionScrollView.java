/*
 * A NestedScrollView that leaves mostly horizontal drags to its children while still intercepting
 * other scrolls the usual way.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.widgets;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SplitHorMotionScrollView extends NestedScrollView {

    /**
     * A fixed 10 px threshold, not the system touch slop.
     */
    private float touchSlop = 10f;
    private float downX;
    private float downY;

    public SplitHorMotionScrollView(Context context) {
        super(context);
    }

    public SplitHorMotionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplitHorMotionScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final float curX = ev.getX();
        final float curY = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = curX;
                downY = curY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Distances are measured from the down point, not from the previous move. A down
                // at (100, 100) and a move to (120, 105) give dx 20 and dy 5, so the event is not
                // intercepted.
                final float dx = Math.abs(curX - downX);
                final float dy = Math.abs(curY - downY);
                // Mostly horizontal drags are left to the children
                if (dx > touchSlop && dx > dy) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
