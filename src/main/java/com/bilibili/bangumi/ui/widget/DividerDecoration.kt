/*
 * Draws a thin horizontal line under each visible RecyclerView child. getItemOffsets reserves the
 * line's height below every item, and onDraw paints a rectangle into that reserved space. The
 * rectangle starts a fixed dimension in from the left and ends at the child's right edge.
 */
package com.bilibili.bangumi.ui.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View

import app.player.BangumiHelper
import app.player.ResourceIds

class DividerDecoration() : RecyclerView.ItemDecoration() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Height in dp; converted to pixels through BangumiHelper.dpToPx wherever it is used.
     */
    private val dividerHeight  = 0.5f
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.bottom = BangumiHelper.dpToPx(parent.context, dividerHeight)
    }
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        var childCount = parent.childCount
        // Nothing is drawn when no children are laid out.
        if (childCount <= 0){
            return
        }
        paint.color = (ContextCompat.getColor(parent.context, ResourceIds.ColorIds.daynight_color_divider_line_for_white))
        val dividerHeightValue = BangumiHelper.dpToPx(parent.context, dividerHeight)
        for (index in 0 until childCount){
            val childView = parent.getChildAt(index)
            // Left inset, the same for every row.
            val startX = parent.resources.getDimension(ResourceIds.Dimen.item_spacing_12)
            // Covers exactly the space added in getItemOffsets, from the child's bottom down by
            // the divider height.
            c.drawRect(startX, childView.bottom.toFloat(), childView.right.toFloat(), (childView.bottom + dividerHeightValue).toFloat(), paint)
        }
    }
}
