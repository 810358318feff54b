/*
 * A nested list that keeps its parent from intercepting touches from the first down. It hands the
 * gesture back to the parent once a move turns steeply vertical. Gentler moves stay with this
 * list.
 */
package com.bilibili.bangumi.ui.page.index

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import tv.danmaku.bili.widget.RecyclerView

class SubRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {


    /**
     * Down point of the current gesture; each move is measured against it, not against the
     * previous move.
     */
    private var downX = 0F
    private var downY = 0F

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                //允许本布局的子view获取触摸事件
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val x = ev.x
                val y = ev.y
                val dx = Math.abs(x - downX)
                val dy = Math.abs(y - downY)
                // Angle from horizontal in degrees, e.g. dx=10, dy=30 gives asin(30/31.6) ≈ 71.6,
                // rounded to 72.
                val angle = Math.round((Math.asin(dy / Math.sqrt(dx.toDouble() * dx + dy * dy)) / Math.PI * 180).toFloat())
                //防止和左右滑动冲突
                if (dy > dx && angle > 60) {
                    //不允许本布局的子view获取触摸事件
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        // Always forwards, so this list still handles the event; the calls above only change the
        // parent's permission.
        return super.dispatchTouchEvent(ev)
    }
}
