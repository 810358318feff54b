/*
 * Draggable floating button that toggles the debug console when tapped. setDebugContainer installs
 * the click listener and records the screen width and root height that bound dragging.
 * onTouchEvent records the press point on ACTION_DOWN and moves the view by each ACTION_MOVE
 * delta, clamped inside those bounds. On ACTION_UP it calls performClick only if the finger never
 * moved past the touch slop during the gesture, so a drag never opens the console.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.dev

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import com.bilibili.lib.fasthybrid.R
import com.bilibili.lib.fasthybrid.container.DebugHost
import com.bilibili.lib.fasthybrid.runtime.debugtool.DebugTool
import com.bilibili.lib.fasthybrid.utils.dpToPx
import com.bilibili.lib.fasthybrid.utils.getScreenWidth
import kotlin.math.abs

class VConsoleButton @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : TextView(context, attributeSet) {

    /**
     * Lazy, so ViewConfiguration is first read when the slop is first needed.
     */
    private val touchSlopLazy = lazy { ViewConfiguration.get(context).scaledTouchSlop }

    //手指按下去的时候的X坐标
    private var downRawX = -1f

    //手指按下去的时候的Y坐标
    private var downRawY = -1f

    //最近一次ACTION_MOVE时手指的X坐标
    private var lastRawX = -1f

    //最近一次ACTION_MOVE时手指的Y坐标
    private var lastRawY = -1f

    /**
     * Drag bounds in pixels, set by setDebugContainer and -1 until then.
     */
    private var parentWidth = -1
    private var parentHeight = -1

    //是否是拖动时间
    private var dragging = false


    init {
        setBackgroundResource(R.drawable.smallapp_bg_btn)
        text = "vConsole"
        textSize = 16f
        setTextColor(Color.WHITE)
        val hPadding = dpToPx(8, context)
        val vPadding = dpToPx(4, context)
        setPadding(hPadding, vPadding, hPadding, vPadding)
    }

    /**
     * parentWidth is the full screen width while parentHeight is the caller's root height, so
     * horizontal clamping treats the screen edge as the parent's edge.
     */
    fun setDebugContainer(debugContainer: DebugHost, rootHeight: Int) {
        setOnClickListener(DebugClickListener(debugContainer))
        parentWidth = context.getScreenWidth()
        parentHeight = rootHeight
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                //初始记录值
                lastRawX = event.rawX
                lastRawY = event.rawY
                downRawX = event.rawX
                downRawY = event.rawY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Once any move passes the slop from the press point, dragging stays true for the
                // rest of the gesture, even if the finger returns near the start.
                if (abs(event.rawX - downRawX) >= touchSlop || abs(event.rawY - downRawY) >= touchSlop) {
                    dragging = true
                }
                //计算每次移动的相对值
                val offsetX = event.rawX - lastRawX
                val offsetY = event.rawY - lastRawY
                // lastRaw values advance to the exact position while only the truncated integer
                // offset is applied, so sub-pixel movement is dropped on each event.
                lastRawX = event.rawX
                lastRawY = event.rawY

                //移动本view
                var l = left + offsetX.toInt()
                var t = top + offsetY.toInt()
                var r = right + offsetX.toInt()
                var b = bottom + offsetY.toInt()

                // Clamping keeps the size fixed. For example, with width 100 and parentWidth 1080,
                // a computed l of 1000 gives r 1100, so r becomes 1080 and l becomes 980. Top and
                // bottom are clamped the same way against 0 and parentHeight.
                if (l < 0) {
                    l = 0
                    r = 0 + width
                }
                if (r > parentWidth) {
                    r = parentWidth
                    l = r - width
                }
                if (t < 0) {
                    t = 0
                    b = 0 + height
                }
                if (b > parentHeight) {
                    b = parentHeight
                    t = b - height
                }
                // layout moves the view without changing its layout params, so the new position
                // lasts only until the parent lays out its children again.
                setDragPos(l, t, r, b)
            }
            MotionEvent.ACTION_UP -> {
                //打开debug
                if (abs((event.rawX - downRawX)) < touchSlop && abs((event.rawY - downRawY)) < touchSlop && !dragging) {
                    // This runs the DebugClickListener installed by setDebugContainer. It is
                    // reached only when the final offset is under the slop and no earlier move
                    // started a drag.
                    performClick()

                    //状态恢复
                    downRawX = -1f
                    downRawY = -1f
                    lastRawX = -1f
                    lastRawY = -1f
                    dragging = false
                }
            }
        }
        // Returning true for every action consumes the whole gesture, so this view keeps receiving
        // MOVE and UP events, and clicks happen only through the performClick call above.
        return true
    }

    private fun setDragPos(left: Int, top: Int, right: Int, bottom: Int) {
        layout(left, top, right, bottom)
    }

    private val touchSlop: Int
        get() = touchSlopLazy.value


    private class DebugClickListener(private val debugContainer: DebugHost) :
            View.OnClickListener {

        override fun onClick(v: View?) {
            // Each click toggles the console, so consecutive taps open and close it for the same
            // DebugHost.
            DebugTool.toggleConsole(debugContainer)
        }
    }
}
