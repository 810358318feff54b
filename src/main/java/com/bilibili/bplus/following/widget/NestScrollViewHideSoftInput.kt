/*
 * NestedScrollView that fires the hideBottom callback once when the user drags the content past
 * its edge, but only while the soft keyboard is shown or hiding has been turned on with
 * enableHideBottom. A drag window opens when a touch is intercepted or a DOWN is handled, and
 * closes on UP or CANCEL. While the window is open, onOverScrolled adds up the reported scrollY
 * values and compares the total with touchSlop. The hideTriggered flag stops the callback from
 * firing again. It is cleared when softKeyListener reports the keyboard hidden, or when
 * disableHideBottom is called. Overscroll that does not come from a touch skips super, and nested
 * flings pass through only when the view can still scroll that way.
 */
package com.bilibili.bplus.following.widget

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import tv.danmaku.android.log.BLog
import kotlin.math.abs

class NestScrollViewHideSoftInput : NestedScrollView {


    /**
     * Each constructor sets touchSlop because the val has no initializer; it is the device-scaled
     * slop used as the threshold in onOverScrolled.
     */
    constructor(context: Context) : super(context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    /**
     * Running sum of scrollY values seen during the current drag; beginTouch resets it to 0.
     */
    private var scrollOffset = 0

    private var dragging = false

    private var keyboardVisible = false

    private var hideEnabled = false

    /**
     * Keeps hideBottom to at most one call until the keyboard hides or disableHideBottom runs.
     */
    private var hideTriggered = false

    var hideBottom:(() -> Unit)? = null

    private val touchSlop: Int

    /**
     * Keyboard visibility is only learned through this listener, so it has effect only once
     * something that reports the soft keyboard calls it; a hide event also lets hideBottom fire
     * again.
     */
    val softKeyListener: ListenSoftKeyView.SoftKeyListener = object : ListenSoftKeyView.SoftKeyListener {
        override fun onSoftKeyShown(height: Int) {
            keyboardVisible = true
        }

        override fun onSoftKeyHidden(height: Int) {
            keyboardVisible = false
            hideTriggered = false
        }
    }

    /**
     * A drag that a child started and this view takes over still opens the tracking window.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        val intercept = super.onInterceptTouchEvent(ev)
        if (intercept) {
            beginTouch();
        }
        return intercept
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        try {
            val result = super.onTouchEvent(ev)
            // A null event returns super's result without touching drag state.
            ev?: kotlin.run { return result }
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (result) {
                        beginTouch();
                    }
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                    dragging = false
            }
            return result
        } catch (e: Exception) {
            BLog.e(e.message)
        }
        // An exception from super is logged and the event is reported as not handled.
        return false
    }

    private fun beginTouch() {
        dragging = true
        scrollOffset = 0
    }

    // 只处理触摸引起的过度滚动
    override fun overScrollBy(deltaX: Int, deltaY: Int, scrollX: Int, scrollY: Int, scrollRangeX: Int, scrollRangeY: Int, maxOverScrollX: Int, maxOverScrollY: Int, isTouchEvent: Boolean): Boolean {
        // Non-touch scrolls skip super, so onOverScrolled is never called for them and they cannot
        // trigger hideBottom.
        return if (isTouchEvent) {
            super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent)
        } else false
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        if (dragging && (keyboardVisible || hideEnabled)) {
            //累加下拉的scroll距离，时机为键盘弹出或允许隐藏底部时
            scrollOffset += scrollY
            // Example with touchSlop 8: a clamped edge fires at once; otherwise the callback fires
            // when the sum reaches 8. After that, a call moves the view only when the sum exceeds
            // 8, and a call with a sum of 8 or less is dropped.
            if (!hideTriggered && (clampedY || abs(scrollOffset) >= touchSlop)) {
                hideTriggered = true
                hideBottom?.invoke()
            } else if (abs(scrollOffset) > touchSlop) {
                //超过touchSlop后，交给默认的过度滚动处理
                super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
            }
        } else {
            //其余情况使用默认的过度滚动处理
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        }
    }

    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        // A negative velocity means a fling toward the top, so direction -1 is checked; if the
        // view is already at that edge, the fling is not consumed.
        val nativeCanScroll = canScrollVertically(if(velocityY < 0) -1 else 1);
        return if (nativeCanScroll) {
            super.onNestedFling(target, velocityX, velocityY, consumed);
        } else false
    }

    fun enableHideBottom() {
        hideEnabled = true
    }

    /**
     * Also clears hideTriggered, so enabling again allows one more callback.
     */
    fun disableHideBottom() {
        hideEnabled = false
        hideTriggered = false
    }


}
