/*
 * Container that asks its parent to stop intercepting touches before every event it dispatches, so
 * a gesture that starts inside it stays with it and its children; normal dispatch then runs
 * unchanged.
 */
package com.bilibili.studio.videoeditor.help.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 触摸时阻止父控件拦截事件的容器
 */
public class OverlayHandlerTouchView extends LinearLayout {

    public interface TimeListener {

        void onTime(long time);

    }

    public OverlayHandlerTouchView(Context context) {
        super(context);
    }

    public OverlayHandlerTouchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayHandlerTouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // This runs on every event, ACTION_DOWN included, so the request is made again after a
        // parent clears the flag at the start of a new gesture; it requires an attached parent.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

}
