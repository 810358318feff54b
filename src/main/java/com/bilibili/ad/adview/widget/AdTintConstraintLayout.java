/*
 * Records where touches go down and up inside this layout, and the layout's size at that moment.
 * It does this by reading events as they pass through onInterceptTouchEvent, before the parent's
 * interception logic runs. Getters expose the last recorded values.
 */
package com.bilibili.ad.adview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import tv.danmaku.bili.widget.ForegroundConstraintLayout;

public class AdTintConstraintLayout extends ForegroundConstraintLayout {
    /**
     * -999 marks a value not yet recorded. The coordinates keep it until a down or up event is
     * intercepted, and the size until any event is.
     */
    int currentDownX = -999;
    int currentDownY = -999;

    int currentUpX = -999;
    int currentUpY = -999;

    int currentWidth = -999;
    int currentHeight = -999;
    public AdTintConstraintLayout(Context context) {
        super(context);
    }

    public AdTintConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdTintConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                // getX and getY are relative to this view and are truncated to int.
                currentDownX=(int)ev.getX();
                currentDownY=(int)ev.getY();
            // ACTION_DOWN has no break, so a down event also writes its point into the up
            // coordinates until an up event arrives.
            case MotionEvent.ACTION_UP:
                currentUpX=(int)ev.getX();
                currentUpY=(int)ev.getY();
                break;
        }
        // Size is taken on every intercepted event, including moves.
        currentWidth=getWidth();
        currentHeight=getHeight();
        return super.onInterceptTouchEvent(ev);
    }

    public int getCurrentDownX() {
        return currentDownX;
    }

    public int getCurrentDownY() {
        return currentDownY;
    }

    public int getCurrentUpX() {
        return currentUpX;
    }

    public int getCurrentUpY() {
        return currentUpY;
    }

    public int getCurrentWidth() {
        return currentWidth;
    }

    public int getCurrentHeight() {
        return currentHeight;
    }
}
