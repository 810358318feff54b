/*
 * A ViewPager whose own paging can be turned off with pagingEnable. When paging is off, it reports
 * that it cannot scroll sideways and leaves itself out of canScroll. Its interception records each
 * down position so that mostly horizontal moves go to the children. An IllegalArgumentException
 * from the base interception is logged and treated as not intercepting.
 */
package com.bilibili.pegasus.channel.detail

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import tv.danmaku.android.log.BLog

class ChannelConvergeViewPager : ViewPager {
  var pagingEnable = false
  private var activePointerId = -1
  private var lastX = 0
  private var lastY = 0

  constructor(context: Context) : this(context, null)
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  override fun canScrollHorizontally(direction: Int): Boolean {
    return pagingEnable
  }

  /**
   * Children are still checked with the base logic; only the pager itself is left out while paging
   * is off.
   */
  override fun canScroll(v: View?, checkV: Boolean, dx: Int, x: Int, y: Int): Boolean {
    return if (v != this || pagingEnable) {
      super.canScroll(v, checkV, dx, x, y)
    } else {
      false
    }
  }

  override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
    if (!pagingEnable) {
      // Moves before a recorded down are never intercepted.
      if (event != null && event.action == MotionEvent.ACTION_MOVE) {
        if (activePointerId == -1) {
          return false
        }
        // Both coordinates come from the event's first pointer, not from activePointerId.
        val newX = event.getX(event.findPointerIndex(event.getPointerId(0)))
        val newY = event.getY(event.findPointerIndex(event.getPointerId(0)))
        val deltaX = newX - lastX
        val deltaY = newY - lastY
        val absDeltaX = abs(deltaX)
        val absDeltaY = abs(deltaY)
        lastX = newX.toInt()
        lastY = newY.toInt()
        // While paging is disabled, mostly horizontal drags are left to the children
        if (absDeltaX * 0.5 > absDeltaY) {
          return false
        }
      } else if (event != null && event.action == MotionEvent.ACTION_DOWN) {
        activePointerId = event.getPointerId(0)
        lastX = event.x.toInt()
        lastY = event.y.toInt()
        return false
      }
    }
    return try {
      super.onInterceptTouchEvent(event)
    } catch (e: IllegalArgumentException) {
      BLog.w(e.message, e)
      false
    }
  }
}
