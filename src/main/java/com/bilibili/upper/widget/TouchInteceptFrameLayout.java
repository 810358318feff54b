/*
 * Frame layout that takes every touch away from its children while its public interceptTouch flag
 * is set.
 */
package com.bilibili.upper.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchInteceptFrameLayout extends FrameLayout {

    public boolean interceptTouch = false;

    public TouchInteceptFrameLayout(@NonNull Context context) {
        super(context);
    }

    public TouchInteceptFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInteceptFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag is read on each call; setting it true mid-gesture makes the children receive a
        // cancel, and later events go to this layout's own onTouchEvent.
        return interceptTouch || super.onInterceptTouchEvent(ev);
    }


}
