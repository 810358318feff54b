/*
 * Lets its children scroll first and takes over a vertical drag only when the child under the
 * finger cannot move that way. onInterceptTouchEvent watches the gesture and claims it once raw
 * movement passes touchSlop. onTouchEvent then turns each move into an incremental scrollWebView
 * call and a real release into a flingWebView call. Both methods share the dragging flag, active
 * pointer, raw baseline Y and one VelocityTracker, which ACTION_UP or ACTION_CANCEL resets.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * 竖直滑动超过touchSlop且触摸位置的子view不能继续滚动时拦截事件,
 * 并把滑动距离和fling速度透传给上层的PatchWidgetLayout
 * 必须是PatchWidgetLayout的直接子view
 */
class WrapperLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    /**
     * Read lazily from ViewConfiguration, so the slop is scaled for the device's display density.
     */
    private val touchSlop by lazy { ViewConfiguration.get(context).scaledTouchSlop }

    private var lastTouchY = 0

    /**
     * Set to -1 between gestures, which makes intercepted moves skip all checks.
     */
    private var activePointerId = 0

    private var dragging = false

    /**
     * Raw (screen) Y of the last point already forwarded. Each step re-bases it, so deltas are
     * increments, not totals.
     */
    private var initialRawY = 0

    private var velocityTracker: VelocityTracker? = null

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.action
        // Once a drag is claimed, every later move is intercepted without asking the children
        // again.
        if (action == MotionEvent.ACTION_MOVE && dragging) return true
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                dragging = false
                lastTouchY = ev.y.toInt()
                initialRawY = ev.rawY.toInt()
                activePointerId = ev.getPointerId(0)
                initVelocityTracker()
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                dragging = false
                activePointerId = -1
                lastTouchY = 0
                initialRawY = 0
                velocityTracker?.recycle()
                velocityTracker = null
            }
            MotionEvent.ACTION_MOVE -> {
                if (activePointerId != -1) {
                    val moveIndex = ev.findPointerIndex(activePointerId)
                    if (moveIndex != -1) {
                        val x = ev.getX(moveIndex).toInt()
                        val y = ev.getY(moveIndex).toInt()
                        var rawY = ev.rawY.toInt()
                        // Positive when the finger moves up: from raw Y 500 to 480 this is 20, so
                        // the child is asked whether it can scroll in the positive direction.
                        var rawInstance = initialRawY - rawY
                        val rawMoveDistance = abs(rawY - initialRawY)
                        // Leaves the event with the child and returns before the velocity update
                        // below, so this move is not tracked.
                        if (hasScrollableChildAt(x, y, rawInstance)) return false
                        // Re-basing here makes onTouchEvent's first delta start from the point
                        // where the drag was claimed.
                        if (rawMoveDistance > touchSlop) {
                            dragging = true
                            lastTouchY = y
                            initialRawY = rawY
                        }
                    }
                }
            }
        }
        // The copy carries raw coordinates, so the tracker measures screen velocity. The copy is
        // recycled right after use.
        val obtain = MotionEvent.obtain(ev.downTime, ev.eventTime, ev.action, ev.rawX, ev.rawY, ev.metaState)
        velocityTracker?.addMovement(obtain)
        obtain.recycle()

        return dragging
    }

    private fun initVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
    }

    /**
     * Only the first child whose vertical span covers y is checked, and x plays no part in the hit
     * test. It returns false when no child covers y.
     */
    private fun hasScrollableChildAt(x: Int, y: Int, direction: Int): Boolean {
        var canScroll = false;
        val childCount = childCount
        for (i in 0 until childCount) {
            val childAt = getChildAt(i)
            if (childAt.top <= y && childAt.bottom >= y) {
                canScroll = canChildScroll(childAt, direction, x, y)
                break
            }
        }
        return canScroll
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchY = ev.y.toInt()
                initialRawY = ev.rawY.toInt()
                activePointerId = ev.getPointerId(0)
                initVelocityTracker()
                val obtain = MotionEvent.obtain(ev.downTime, ev.eventTime, ev.action, ev.rawX, ev.rawY, ev.metaState)
                velocityTracker?.addMovement(obtain)
                obtain.recycle()
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // Only a real release flings; a cancel just clears state.
                if (ev.actionMasked == MotionEvent.ACTION_UP) {
                    val obtain = MotionEvent.obtain(ev.downTime, ev.eventTime, ev.action, ev.rawX, ev.rawY, ev.metaState)
                    velocityTracker?.addMovement(obtain)
                    obtain.recycle()
                    // Velocity in pixels per second. It is negated so that an upward fling is
                    // positive, matching the sign of the scroll deltas.
                    velocityTracker?.computeCurrentVelocity(1000)
                    flingParent(-(velocityTracker?.yVelocity
                            ?: 0f))
                }
                dragging = false
                activePointerId = -1
                lastTouchY = 0
                initialRawY = 0
                velocityTracker?.recycle()
                velocityTracker = null
            }
            MotionEvent.ACTION_MOVE -> {
                val pointerIndex = ev.findPointerIndex(activePointerId)
                if (pointerIndex == -1) return false
                val y = ev.getY(pointerIndex).toInt()
                val rawY = ev.rawY.toInt()
                var rawInstance = initialRawY - rawY
                // The slop is taken off the first step so the content does not jump: with slop 16,
                // 500 to 480 gives 20, and 4 is sent.
                if (!dragging && abs(rawInstance) > touchSlop) {
                    dragging = true
                    if (rawInstance > 0) {
                        rawInstance -= touchSlop
                    } else {
                        rawInstance += touchSlop
                    }
                }
                if (dragging) {
                    lastTouchY = y
                    initialRawY = rawY

                    // Forwards the increment to the parent.
                    scrollParentBy(rawInstance)
                }
                val obtain = MotionEvent.obtain(ev.downTime, ev.eventTime, ev.action, ev.rawX, ev.rawY, ev.metaState)
                velocityTracker?.addMovement(obtain)
                obtain.recycle()
            }
        }
        //自己控制滑动,不向上传递
        return true
    }

    /**
     * Returns the first child cast to the requested type, or null when the layout is empty.
     */
    fun <T : View> getWrappedView(): T? {
        return getChildAt(0) as? T
    }


    /**
     * Only the sign of direction matters to canScrollVertically.
     */
    private fun canChildScroll(child: View, direction: Int, x: Int, y: Int): Boolean {
        return child.canScrollVertically(direction)
    }


    private fun scrollParentBy(rawInstance: Int) {
        (parent as PatchWidgetLayout).scrollWebView(rawInstance, true)
    }

    private fun flingParent(yVelocity: Float) {
        (parent as PatchWidgetLayout).flingWebView(yVelocity)
    }

}
