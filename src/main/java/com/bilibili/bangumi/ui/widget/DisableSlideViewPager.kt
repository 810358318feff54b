/*
 * ViewPager whose swipe paging can be switched off with pagingEnable. When it is off, the pager
 * reports that it cannot scroll horizontally. onInterceptTouchEvent then tracks the first pointer
 * from ACTION_DOWN and returns false for mostly horizontal moves without consulting the base
 * ViewPager. When it is on, all three overrides defer to ViewPager.
 */
package com.bilibili.bangumi.ui.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import tv.danmaku.android.log.BLog
import kotlin.math.abs

class DisableSlideViewPager : ViewPager {
    private var lastX: Int = 0
    private var lastY: Int = 0
    /**
     * Set on ACTION_DOWN. A value of -1 means no down has been seen, and moves before that are
     * never intercepted.
     */
    private var activePointerId = -1
    var pagingEnable = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun canScrollHorizontally(direction: Int): Boolean {
        return pagingEnable
    }

    override fun canScroll(v: View?, checkV: Boolean, dx: Int, x: Int, y: Int): Boolean {
        // Only this pager itself is treated as unscrollable when paging is off; other views still
        // use the base check.
        val result = if (v == this && !pagingEnable) {
            false
        } else {
            super.canScroll(v, checkV, dx, x, y)
        }
        return result
    }

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        if (!pagingEnable) {
            if (event != null && event.action == MotionEvent.ACTION_MOVE) {
                if (activePointerId == -1) {
                    return false
                }
                val pointerIndex = event.findPointerIndex(event.getPointerId(0))
                val eventX = event.getX(pointerIndex)
                val eventY = event.getY(pointerIndex)
                val diffX = eventX - lastX
                val diffY = eventY - lastY
                val xDiff = abs(diffX)
                val yDiff = abs(diffY)
                lastX = eventX.toInt()
                lastY = eventY.toInt()
                // leave mostly horizontal drags to the children
                if (0.5 * xDiff > yDiff) {
                    return false
                }
            } else if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                activePointerId = event.getPointerId(0)
                lastX = event.x.toInt()
                lastY = event.y.toInt()
                return false
            }
        }
        var intercepted = false
        try {
            intercepted = super.onInterceptTouchEvent(event)
        } catch (e: IllegalArgumentException) {
            BLog.w(e.message, e)
        }
        return intercepted
    }
}
