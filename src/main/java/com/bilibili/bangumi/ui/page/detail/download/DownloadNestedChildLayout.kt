/*
 * Makes a ConstraintLayout act as a nested-scrolling child, so that a drag on it is passed to an
 * enclosing nested-scrolling parent. onTouchEvent starts a nested scroll on down, sends each
 * move's delta first as a pre-scroll and then as a scroll, and stops the nested scroll on up or
 * cancel. Every NestedScrollingChild method forwards to a single NestedScrollingChildHelper, which
 * holds the link to the parent. The layout claims every touch event it receives.
 */
package com.bilibili.bangumi.ui.page.detail.download

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.view.NestedScrollingChild
import android.support.v4.view.NestedScrollingChildHelper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class DownloadNestedChildLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), NestedScrollingChild {
    /**
     * Bound to this view; it tracks the current nested-scrolling parent between startNestedScroll
     * and stopNestedScroll.
     */
    private val childHelper = NestedScrollingChildHelper(this)
    /**
     * Last raw screen position, rounded to Int. Screen coordinates keep each delta unaffected when
     * the parent moves this layout.
     */
    private var lastTouchX: Int = 0
    private var lastTouchY: Int = 0
    private var scrollDx: Int = 0
    private var scrollDy: Int = 0
    private var unconsumedDx: Int = 0
    private var unconsumedDy: Int = 0
    /**
     * Both arrays are reused on every move event; the helper writes the parent's consumed amounts
     * and window offset into them.
     */
    private val offsetInWindow = IntArray(2)
    private val consumed = IntArray(2)

    init {
        // The helper refuses to start a nested scroll while this is disabled, so it has to be set
        // before the first touch.
        isNestedScrollingEnabled = true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.rawX.toInt()
                lastTouchY = event.rawY.toInt()
                childHelper.startNestedScroll(View.SCROLL_AXIS_HORIZONTAL or View.SCROLL_AXIS_VERTICAL)
            }
            MotionEvent.ACTION_MOVE -> {
                val rawX = event.rawX.toInt()
                val rawY = event.rawY.toInt()
                val dx = rawX - lastTouchX
                // Only the vertical delta is negated: a finger moving down from rawY 100 to 130
                // gives dy = -30, while a move right from rawX 100 to 130 gives dx = +30.
                val dy = -(rawY - lastTouchY)
                lastTouchX = rawX
                lastTouchY = rawY

                scrollDx = dx
                unconsumedDx = scrollDx
                scrollDy = dy
                unconsumedDy = scrollDy
                // When the parent takes part of the delta in pre-scroll, only the rest is left
                // over. For example, with dy = -30 and the parent consuming -10, unconsumedDy is
                // -20. Otherwise the whole delta stays unconsumed.
                if (dispatchNestedPreScroll(scrollDx, scrollDy, consumed, offsetInWindow)) {
                    unconsumedDx = scrollDx - consumed[0]
                    unconsumedDy = scrollDy - consumed[1]
                }
                // Reports the consumed and leftover amounts, so the parent can still act on what
                // it didn't take in pre-scroll.
                dispatchNestedScroll(consumed[0], consumed[1], unconsumedDx, unconsumedDy, offsetInWindow)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                stopNestedScroll()
            }
        }
        // Returning true for every action, including a null event, keeps the whole gesture on this
        // view.
        return true
    }

    /**
     * This override and those below only forward to childHelper, so all nested-scroll state lives
     * in the helper.
     */
    override fun setNestedScrollingEnabled(enabled: Boolean) {
        childHelper.setNestedScrollingEnabled(enabled)
    }

    override fun isNestedScrollingEnabled(): Boolean {
        return childHelper.isNestedScrollingEnabled()
    }

    override fun startNestedScroll(axes: Int): Boolean {
        return childHelper.startNestedScroll(axes)
    }

    override fun stopNestedScroll() {
        childHelper.stopNestedScroll()
    }

    override fun hasNestedScrollingParent(): Boolean {
        return childHelper.hasNestedScrollingParent()
    }

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?
    ): Boolean {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow)
    }

    override fun dispatchNestedPreScroll(
        dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?
    ): Boolean {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)
    }

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY)
    }
}
