/*
 * Lets a vertical RecyclerView hold a nested-scrolling child and take touches back when that child
 * cannot scroll. onNestedScrollAccepted stores the child as nestedTarget and resets two flags.
 * onNestedScroll then sets targetScrolled or unconsumedScrolled, and onStopNestedScroll clears
 * everything. While a target is stored, dispatchTouchEvent first sends each event with
 * interception turned off. It sends the event again if it went unhandled or the child left scroll
 * distance unused. At KITKAT and below, the pre-scroll, fling and axes calls fall back to no-ops.
 */
package com.bilibili.bplus.baseplus

import android.content.Context
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

open class NestedRecyclerView : RecyclerView, android.support.v4.view.NestedScrollingParent {
    private var nestedTarget: View? = null

    /**
     * True only during the first pass of dispatchTouchEvent, so that onInterceptTouchEvent returns
     * false and the event reaches the child.
     */
    private var dispatchingNested = false

    /**
     * Set once the target consumes vertical distance; after that, onNestedScroll ignores the rest
     * of the gesture.
     */
    private var targetScrolled = false

    /**
     * Set when the target consumed none of a vertical scroll; it makes dispatchTouchEvent run a
     * second pass in which this view may intercept.
     */
    private var unconsumedScrolled = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val nesting = nestedTarget != null
        if (nesting) dispatchingNested = true
        var handled = super.dispatchTouchEvent(ev)
        if (nesting) {
            dispatchingNested = false
            if (!handled || unconsumedScrolled) {
                handled = super.dispatchTouchEvent(ev)
            }
        }
        return handled
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        return if (!dispatchingNested) super.onInterceptTouchEvent(e) else false
    }


    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            super.onNestedPreScroll(target, dx, dy, consumed)
        }
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
        if (target === nestedTarget && !targetScrolled) {
            if (dyConsumed != 0) {
                targetScrolled = true
                unconsumedScrolled = false
            } else if (dyConsumed == 0 && dyUnconsumed != 0) {
                unconsumedScrolled = true
                // Lets ancestors of the target intercept again, undoing a disallow request made
                // earlier in the gesture.
                target.parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
    }

    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            super.onNestedFling(target, velocityX, velocityY, consumed)
        } else {
            false
        }
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            super.onNestedPreFling(target, velocityX, velocityY)
        } else {
            false
        }
    }

    override fun getNestedScrollAxes(): Int {
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            super.getNestedScrollAxes()
        } else {
            0
        }
    }

    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        // Only gestures with a vertical axis are accepted, so a purely horizontal child is never
        // stored as the target.
        return nestedScrollAxes and android.support.v4.view.ViewCompat.SCROLL_AXIS_VERTICAL != 0
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {
        if (axes and android.support.v4.view.ViewCompat.SCROLL_AXIS_VERTICAL != 0) {
            nestedTarget = target
            targetScrolled = false
            unconsumedScrolled = false
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            super.onNestedScrollAccepted(child, target, axes)
        }
    }

    override fun onStopNestedScroll(child: View) {
        nestedTarget = null
        targetScrolled = false
        unconsumedScrolled = false
    }

}
