/*
 * ViewPager that takes over a drag measured from the ACTION_DOWN position. It does so once the
 * drag is past the paging touch slop horizontally and within 30 degrees of horizontal. Each move
 * returns that decision directly, and other actions use the normal ViewPager handling.
 */
package com.bilibili.bangumi.ui.widget

import android.content.Context
import android.support.v4.view.ViewConfigurationCompat
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import kotlin.math.abs
import kotlin.math.sqrt

class InterceptViewpager(context: Context, attr: AttributeSet?) : ViewPager(context, attr) {
    private var lastX: Float = 0.toFloat()
    private var lastY: Float = 0.toFloat()
    private val viewConfiguration = ViewConfiguration.get(context)
    private val touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(viewConfiguration)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = ev.x
                lastY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                val nowX = ev.x
                val nowY = ev.y
                val xDis = abs(nowX - lastX)
                val yDis = abs(nowY - lastY)
                // angle of the drag against the horizontal, in degrees
                val angle = Math.round((Math.asin((yDis / sqrt(xDis.toDouble() * xDis + yDis * yDis))) / Math.PI * 180).toFloat())
                // Example: dx 40 and dy 20 give asin(20 / 44.7) ≈ 26.6, rounded to 27, so the
                // pager intercepts if 40 exceeds the slop. dx 20 and dy 40 give 63, so it does
                // not.
                return xDis > touchSlop && angle <= 30
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
