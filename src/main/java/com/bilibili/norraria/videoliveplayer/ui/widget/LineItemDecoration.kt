/*
 * Draws one-pixel divider lines between RecyclerView rows in one colour, resolved from a resource
 * when the decoration is built. getItemOffsets reserves a one-pixel gap above or below each row,
 * depending on drawTop. onDrawOver paints a strip into that gap, inset by the list's left and
 * right padding.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View

import app.player.ResourceIds6

class LineItemDecoration(
        private var context: Context,
        private val drawTop: Boolean = true,
        @ColorRes private var colorRes: Int = ResourceIds6.color.daynight_color_window_background
) : RecyclerView.ItemDecoration() {
    private val dividerPaint: Paint = Paint()

    init {
        // The colour is read once here, so a theme change later does not recolour an existing
        // decoration.
        dividerPaint.color = ContextCompat.getColor(context, colorRes)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        if (drawTop) {
            // Offsets are in pixels, so the gap is one physical pixel at every screen density.
            outRect.top = 1
        } else {
            outRect.bottom = 1
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        if (drawTop) {
            for (i in 0 until parent.childCount) {
                // Index 0 is the first child laid out now, not adapter position 0, so the topmost
                // visible row gets no line above it.
                if (i!=0){
                    val child = parent.getChildAt(i)
                    if (child != null) {
                        val top = child.top.toFloat()
                        val bottom = top + 1
                        c?.drawRect(left, top, right, bottom, dividerPaint)
                    }
                }
            }
        } else {
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                if (child != null) {
                    val top = child.bottom.toFloat()
                    val bottom = top - 1
                    c?.drawRect(left, top, right, bottom, dividerPaint)
                }
            }
        }
    }

    companion object
}
