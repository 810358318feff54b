/*
 * Records where the last touch went down and up, and the frame's size at that moment, as events
 * pass through onInterceptTouchEvent, and hands these out singly or as a Motion. The value -999
 * marks a value not yet recorded. Only events that reach this frame's interception step are
 * recorded, and the interception decision is left to the superclass.
 */
package com.bilibili.adcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bilibili.adcommon.commercial.Motion;
import com.bilibili.magicasakura.widgets.TintFrameLayout;

public class AdTintFrameLayout extends TintFrameLayout {

    int downX = -999;
    int downY = -999;
    int upX = -999;
    int upY = -999;
    int currentWidth = -999;
    int currentHeight = -999;

    public AdTintFrameLayout(Context context) {
        super(context);
    }

    public AdTintFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdTintFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
            // ACTION_DOWN falls through to here, so a down event also sets the up coordinates to
            // the down point until an up event replaces them.
            case MotionEvent.ACTION_UP:
                upX = (int) ev.getX();
                upY = (int) ev.getY();
                break;
            default:
                break;
        }
        currentWidth = getWidth();
        currentHeight = getHeight();
        return super.onInterceptTouchEvent(ev);
    }

    public int getCurrentDownX() {
        return downX;
    }

    public int getCurrentDownY() {
        return downY;
    }

    public int getCurrentUpX() {
        return upX;
    }

    public int getCurrentUpY() {
        return upY;
    }

    public int getCurrentWidth() {
        return currentWidth;
    }

    public int getCurrentHeight() {
        return currentHeight;
    }

    /**
     * A new snapshot of the current int fields; later touches do not change it.
     */
    public Motion getMotion() {
        Motion m = new Motion(currentWidth, currentHeight, downX, downY, upX, upY);
        return m;
    }
}
