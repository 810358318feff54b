/*
 * A ViewPager whose touch handling can be switched off at runtime. While the disabled flag is set,
 * both touch handlers return false without calling ViewPager. Any exception thrown from
 * ViewPager's own handling is caught, and the event is then reported as not consumed.
 */
package com.bilibili.bplus.following.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import tv.danmaku.android.log.BLog;

public class LightBrowserViewPager extends ViewPager {

    private boolean touchDisabled;

    public LightBrowserViewPager(@NonNull Context context) {
        super(context);
    }

    public LightBrowserViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // reset an internal ViewPager field to 0 through reflection
        try {
            // Only the attribute-set constructor does this. If the field cannot be found or
            // written, the exceptions are swallowed and the pager keeps ViewPager's default for
            // that field.
            Field mFlingDistance = ViewPager.class.getDeclaredField("D");
            mFlingDistance.setAccessible(true);
            mFlingDistance.set(this, 0);
        } catch (NoSuchFieldException e) {

        } catch (IllegalAccessException e) {

        }
    }

    /**
     * Takes effect from the next touch event delivered, including in the middle of a gesture.
     */
    public void setTouchDisabled(boolean touchClose){
        this.touchDisabled = touchClose;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Because of the short-circuit, ViewPager never sees events while touch is disabled,
            // so it cannot start a drag.
            return !touchDisabled && super.onInterceptTouchEvent(ev);
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return !touchDisabled && super.onTouchEvent(ev);
        } catch (Exception e) {
            // Unlike the intercept path, failures here are logged before the event is reported as
            // not consumed.
            BLog.e(e.getMessage());
        }
        return false;
    }
}
