/*
 * Frame layout that reports a tap when a finger is lifted less than 500 ms after it went down,
 * timed with SystemClock.elapsedRealtime. The touch listener always returns false, so the view's
 * normal touch handling still runs after it.
 */
package com.bilibili.bangumi.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 封装临界点模式的点击事件
 */
public class BangumiWeakClickFrameLayout extends FrameLayout {

    /**
     * Time of the last ACTION_DOWN, in elapsed-realtime milliseconds.
     */
    long lastDownTime;

    public BangumiWeakClickFrameLayout(@NonNull Context context) {
        super(context);
    }

    public BangumiWeakClickFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private OnClickListener clickListener;
    /**
     * Installs the timing touch listener, replacing any earlier one. Down at 1000 and up at 1300
     * gives a delta of 300 and fires; up at 1600 gives 600 and does not. Only the time is checked,
     * not where the finger moved.
     */
    public void setOnWeakClickListener(OnClickListener clickListener){
        this.clickListener = clickListener;
        this.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                lastDownTime = SystemClock.elapsedRealtime();
            }else if(action == MotionEvent.ACTION_UP){

                long delta = SystemClock.elapsedRealtime() - lastDownTime;
                if(delta > 0 && delta < 500){
                    this.clickListener.onClick(BangumiWeakClickFrameLayout.this);
                }
            }
            return false;
        });
    }
}
