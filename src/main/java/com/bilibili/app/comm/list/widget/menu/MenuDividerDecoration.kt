/*
 * Draws a thin, theme-colored line under each visible menu row except the last.
 * BaseListMenuItemHolder rows can opt out of the line or drop its left inset, and other holders
 * get a full-width line. Drawing is skipped during pre-layout, predictive animations, or while the
 * item animator is running.
 */
package com.bilibili.app.comm.list.widget.menu

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import app.player.ThemeUtils
import app.player.R
import kotlin.math.roundToInt

class MenuDividerDecoration : RecyclerView.ItemDecoration() {
    private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    /**
     * 20dp converted with the system display metrics and rounded; at density 3 this gives 60px.
     */
    private val inset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).roundToInt()
    /**
     * Kept as a float; 0.5dp at density 3 is 1.5px.
     */
    private val strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, Resources.getSystem().displayMetrics)

    init {
        dividerPaint.strokeWidth = strokeWidth
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)

        // Children are at moving positions during these phases, so the lines would not line up
        // with the rows.
        if (state.isPreLayout || state.willRunPredictiveAnimations()) {
            return
        }
        val itemAnimator = parent.itemAnimator
        if (itemAnimator != null && itemAnimator.isRunning) {
            return
        }

        // The color is resolved on every draw rather than once in init.
        dividerPaint.color = ThemeUtils.getColor(parent.context, R.color.daynight_color_divider_line_for_white)
            // Every child except the last one gets a divider along its bottom edge
            val last = parent.childCount - 1
            (0 until last).forEach { index ->
                val child = parent.getChildAt(index)
                val holder = parent.getChildViewHolder(child) as? BaseListMenuItemHolder<*>
                if (holder==null||holder.shouldDrawDivider()){
                    val isShowInset = holder != null &&holder.isDividerInset()
                    val startX = if(isShowInset) inset else 0
                    val layoutParams = child.layoutParams as RecyclerView.LayoutParams
                    // Subtracting half the stroke keeps the line inside the row. With a bottom of
                    // 300 and a stroke of 1.5, y is 299.25, so the line covers 298.5 to 300.
                    val y = child.bottom + layoutParams.bottomMargin - strokeWidth / 2
                    val endX = parent.width
                    canvas.drawLine(startX.toFloat(), y, endX.toFloat(), y, dividerPaint)
                }

            }
        }
    }
