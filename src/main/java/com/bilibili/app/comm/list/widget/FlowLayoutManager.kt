package com.bilibili.app.comm.list.widget

import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

/**
 * Lays the items out as text flows: left to right, wrapping to a new line when one is full, the
 * lines stacked downward ([orientation] RecyclerView.VERTICAL) and each line placed by [gravity]
 * (Gravity.LEFT, CENTER_HORIZONTAL or RIGHT). Items past [maxLines] lines are not shown.
 */
class FlowLayoutManager(private val orientation: Int, private val gravity: Int, private val maxLines: Int,
                        private val horizontalSpacing: Int = 0, private val verticalSpacing: Int = 0) : RecyclerView.LayoutManager() {

    init {
        require(orientation == RecyclerView.VERTICAL) { "only vertical flow is laid out" }
        isAutoMeasureEnabled = true
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
            RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val available = width - paddingLeft - paddingRight
        var top = paddingTop
        var lines = 0
        val line = ArrayList<View>()
        var lineWidth = 0
        var lineHeight = 0
        fun placeLine() {
            val free = available - lineWidth
            var left = paddingLeft + when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
                Gravity.CENTER_HORIZONTAL -> free / 2
                Gravity.RIGHT, Gravity.END -> free
                else -> 0
            }
            for (v in line) {
                val w = getDecoratedMeasuredWidth(v)
                layoutDecoratedWithMargins(v, left, top, left + w, top + getDecoratedMeasuredHeight(v))
                left += w + horizontalSpacing
            }
            top += lineHeight + verticalSpacing
            lines++
            line.clear()
        }
        for (i in 0 until state.itemCount) {
            val v = recycler.getViewForPosition(i)
            addView(v)
            measureChildWithMargins(v, 0, 0)
            val w = getDecoratedMeasuredWidth(v)
            if (line.isNotEmpty() && lineWidth + horizontalSpacing + w > available) {
                placeLine()
                lineWidth = 0
                lineHeight = 0
            }
            if (lines >= maxLines) {
                removeAndRecycleView(v, recycler)
                break
            }
            lineWidth += (if (line.isEmpty()) 0 else horizontalSpacing) + w
            lineHeight = maxOf(lineHeight, getDecoratedMeasuredHeight(v))
            line.add(v)
        }
        if (line.isNotEmpty()) {
            placeLine()
        }
    }
}
