/*
 * Separates list rows with a one-dp line, drawn over the content. getItemOffsets reserves a
 * dividerHeight gap above each row whose adapter position is greater than 1. onDrawOver paints
 * into that gap for children whose index in the parent is greater than 1.
 */
package com.bilibili.app.authorspace.authorspace.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import app.player.DensityUtils
import com.bilibili.app.authorspace.R

class ItemDividerDecoration(context: Context):RecyclerView.ItemDecoration() {
    private val backgroundPaint = Paint()
    private val dividerPaint = Paint()
    /**
     * Gap size in pixels, used both as the top offset and as the line's vertical reach above each
     * row.
     */
    private val dividerHeight = DensityUtils.dpToPx(1f)

    init {
        backgroundPaint.color = context.resources.getColor(R.color.daynight_color_background_card)
        dividerPaint.color = context.resources.getColor(R.color.daynight_color_divider_line_for_white)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Positions 0 and 1 get no gap; from position 2 on, each row is pushed down by
        // dividerHeight.
        if (position>1){
            outRect.set(0,dividerHeight,0,0)
        }
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.childCount
        for (index in 0..count) {
            // The range includes count, one past the last child, where getChildAt returns null and
            // the loop stops.
            val v = parent.getChildAt(index) ?: break
            if (index>1) {
                // Runs from the row's left edge, dividerHeight above its top, to its right edge at
                // its top, inside the reserved gap.
                canvas.drawLine(v.left.toFloat(), v.top.toFloat()-dividerHeight, v.right.toFloat(), v.top.toFloat(), dividerPaint)
            }
        }
    }
}
