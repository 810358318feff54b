/*
 * A RecyclerView that hosts a vertically scrolling child and lets the child keep a gesture until
 * it stops using it. onNestedScrollAccepted records the child as nestedScrollTarget. While a
 * target is set, dispatchTouchEvent first sends each event with interception switched off, so the
 * child receives it. onNestedScroll tracks the child: once it has moved vertically it keeps the
 * gesture. If it reports only unconsumed vertical distance, the event is dispatched again with
 * interception allowed, so this list can take over. onStopNestedScroll clears this state.
 */
package com.bilibili.search.discover

import android.content.Context
import android.os.Build
import android.support.v4.view.NestedScrollingParent
import android.support.v4.view.ViewCompat
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

open class NestedRecyclerView : RecyclerView, NestedScrollingParent {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Vertical nested-scroll child of the current gesture; null outside a nested scroll.
     */
    private var nestedScrollTarget: View? = null
    /**
     * Set once the target has scrolled vertically in this gesture; after that, onNestedScroll
     * leaves the flags unchanged.
     */
    private var consumedVertically = false
    /**
     * Set when the target reported vertical distance it could not use; this asks
     * dispatchTouchEvent for a second pass.
     */
    private var unconsumedFlingPending = false

    /**
     * True only during the first dispatch pass, when it makes onInterceptTouchEvent return false.
     */
    private var dispatchingNested = false

    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        val hasTarget = nestedScrollTarget != null
        if (hasTarget) dispatchingNested = true

        // First pass: interception is blocked, so the event reaches the child.
        var handled = super.dispatchTouchEvent(e)
        if (hasTarget) {
            dispatchingNested = false
            // Dispatch again, now allowing interception, when the nested child left the scroll to us
            if (!handled || unconsumedFlingPending) {
                // Second pass with interception allowed; in this case the same event is delivered
                // twice.
                handled = super.dispatchTouchEvent(e)
            }
        }
        return handled
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        return !dispatchingNested && super.onInterceptTouchEvent(e)
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
        if (target == nestedScrollTarget && !consumedVertically) {
            if (dyConsumed != 0) {
                consumedVertically = true
                unconsumedFlingPending = false
            } else if (dyConsumed == 0 && dyUnconsumed != 0) {
                unconsumedFlingPending = true
                // We want to capture the touch event
                target.parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {
        if (axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0) {
            nestedScrollTarget = target
            consumedVertically = false
            unconsumedFlingPending = false
        }
        // The base implementation is called only above KITKAT; on older versions only the fields
        // above are updated.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            super.onNestedScrollAccepted(child, target, axes)
        }
    }

    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        // Only vertical nested scrolls are accepted, so a horizontal child never becomes the
        // target.
        return nestedScrollAxes and ViewCompat.SCROLL_AXIS_VERTICAL != 0
    }

    /**
     * Clearing the target makes the next dispatchTouchEvent use a single normal pass.
     */
    override fun onStopNestedScroll(child: View) {
        nestedScrollTarget = null
        consumedVertically = false
        unconsumedFlingPending = false
    }

    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) super.onNestedFling(target, velocityX, velocityY, consumed)
        else false
    }

    override fun getNestedScrollAxes(): Int {
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) super.getNestedScrollAxes()
        else 0
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) super.onNestedPreScroll(target, dx, dy, consumed)
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) super.onNestedPreFling(target, velocityX, velocityY)
        else false
    }
}
