/*
 * A ViewPager whose paging, scrolling and early gesture interception can each be switched off. It
 * handles touches only while both paging and scrolling are on. With interception on, it claims a
 * move once the finger has travelled 10 pixels from the down point.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View

class InterceptViewPager(context: Context) : ViewPager(context) {
    private var pagingEnabled = true
    private var scrollEnabled = true
    private var interceptEnabled = true // 可以拦截事件

    private var lastDownY = 0F
    private var lastDownX = 0F

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // If either flag is off, the event goes back up unhandled.
        if (scrollEnabled) {
            if (pagingEnabled) {
                return super.onTouchEvent(ev)
            }
        }
        return false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                lastDownY = ev.y
                lastDownX = ev.x
            }

            MotionEvent.ACTION_MOVE -> {
                // A down at y of 0 or below skips this check. Example: a down at (100,200) then a
                // move to (105,212) gives diffY 12, so the move is claimed. A move to (105,205)
                // keeps both under 10, so false is returned without asking super.
                if (lastDownY > 0) {
                    val diffY = Math.abs(lastDownY - ev.y)
                    val diffX = Math.abs(lastDownX - ev.x)
                    if (interceptEnabled) {
                        return !(diffY < 10 && diffX < 10)
                    }
                }
            }

            else -> {
                lastDownY = 0F
                lastDownX = 0F
            }
        }

        //分页的控制
        if (pagingEnabled && super.onInterceptTouchEvent(ev)) {
            return true
        }
        return false
    }

    fun setPagingEnabled(isPagingEnabled: Boolean) {
        pagingEnabled = isPagingEnabled
    }

    fun setCanScroll(isCanScroll: Boolean) {
        scrollEnabled = isCanScroll
    }

    fun setIsIntercept(isIntercept: Boolean) {
        interceptEnabled = isIntercept
    }

    /**
     * ViewPager asks this whether a child under the touch can scroll by dx. While scrolling is
     * off, no child counts as scrollable.
     */
    override fun canScroll(v: View?, checkV: Boolean, dx: Int, x: Int, y: Int): Boolean {
        if (scrollEnabled) {
            return super.canScroll(v, checkV, dx, x, y)
        }
        return false
    }
}
