/*
 * Spaces out and separates feed cards in a RecyclerView, using the caller's position predicates to
 * choose the treatment for each adapter position. getItemOffsets gives each card side and bottom
 * insets. Those insets are nothing for the first two predicates or the v2 style, and otherwise
 * outer and inner gaps that depend on the card's span in a GridLayoutManager. onDraw then paints
 * horizontal lines across the parent's full width above or below the cards that the top and bottom
 * predicates select. Both passes read the same predicates, and the drawing shares one Paint whose
 * stroke width comes from the line height given at construction.
 */
package com.bilibili.pegasus.promo.index

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.annotation.ColorRes
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import app.player.DimensionUtils.dpToPx
import base.R
import app.player.ThemeUtils

class PromoIndexDividerDecoration(
    private val isV1Style: (Int) -> Boolean,
    private val isNeedDrawTopLine: (Int) -> Boolean,
    private val isNeedDrawBottomLine: (Int) -> Boolean,
    private val notNeedMargin: (Int) -> Boolean,
    private val isV2StyleNew: (Int) -> Boolean = { false },
    @ColorRes private var mColorId: Int = R.color.daynight_color_dividing_line,
    private var mHeight: Float = 1.0f
) : RecyclerView.ItemDecoration() {
    // Stroke width is set once in init from mHeight, while the color is reset on every draw.
    private val paint: Paint = Paint()
    private val dividerWidth = dpToPx(0.5f)
    private val innerSpacing = dpToPx(1.5f)
    private val outerSpacing = dpToPx(8.7f)
    private val itemBottomSpacing = dpToPx(2f)
    init {
        paint.strokeWidth = mHeight
        paint.isAntiAlias = true
    }
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val holder = parent.getChildViewHolder(view) ?: return
        val pos = holder.adapterPosition
        // V1 cards and cards marked as needing no margin sit edge to edge, with no gaps at all.
        if (isV1Style(pos) || notNeedMargin(pos)) {
            outRect.set(0, 0, 0, 0)
            return
        }

        val v2Style = isV2StyleNew(pos)

        if (parent.layoutManager is GridLayoutManager) {
            val layoutManager = parent.layoutManager as GridLayoutManager
            val itemPos = holder.layoutPosition
            // A negative layout position means the holder has no place in the layout yet, so the
            // span lookup is not asked, and the card gets the same insets as a full-width one in
            // its style.
            if (itemPos < 0) {
                if (v2Style) {
                    outRect.left = 0
                    outRect.right = 0
                    outRect.bottom = 0
                } else {
                    outRect.left = outerSpacing
                    outRect.right = outerSpacing
                    outRect.bottom = itemBottomSpacing
                }
            } else {
                val spanNum = layoutManager.spanCount
                val spanIndex = layoutManager.spanSizeLookup.getSpanIndex(itemPos, spanNum)
                val spanSize: Int = layoutManager.spanSizeLookup.getSpanSize(itemPos)

                if (v2Style) {
                    // In v2 a half-width card in column 0 gets dividerWidth on its right and one
                    // in column 1 on its left, so a pair is split by two dividerWidths (1dp) while
                    // full-width cards get none.
                    outRect.left = if (spanSize == 1 && spanIndex == 1) dividerWidth else 0
                    outRect.right = if (spanSize == 1 && spanIndex == 0) dividerWidth else 0
                    outRect.bottom = 0
                } else {
                    // full-width items get the outer spacing on both sides, half-width ones a narrower inner gap
                    if (spanSize == 2) {
                        outRect.left = outerSpacing
                        outRect.right = outerSpacing
                    } else {
                        // Column 0 is the left half, so with 8.7dp outer and 1.5dp inner spacing
                        // the two half cards sit 3dp apart and 8.7dp from each edge.
                        if (spanIndex == 0) {
                            outRect.left = outerSpacing
                            outRect.right = innerSpacing
                        } else {
                            outRect.left = innerSpacing
                            outRect.right = outerSpacing
                        }
                    }
                    outRect.bottom = itemBottomSpacing
                }
            }
        } else {
            // Without a grid every card is treated alike, with inner spacing on both sides in the
            // default style.
            if (v2Style) {
                outRect.left = 0
                outRect.right = 0
                outRect.bottom = 0
            } else {
                outRect.left = innerSpacing
                outRect.right = innerSpacing
                outRect.bottom = itemBottomSpacing
            }
        }

        // Top inset is zero on every path, so vertical separation comes only from the bottom inset
        // and the drawn lines.
        outRect.top = 0
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        // no lines while items are being laid out or animated
        if (state.isPreLayout || state.willRunPredictiveAnimations()) {
            return
        }
        if (parent.itemAnimator?.isRunning == true) {
            return
        }
        // Resolved through ThemeUtils on each draw, so the line picks up the current theme's value
        // for mColorId.
        paint.color = ThemeUtils.getColorById(parent.context, mColorId)
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val holder = parent.getChildViewHolder(child) ?: continue
            val bottomLineFilter = isNeedDrawBottomLine(holder.adapterPosition)
            val topLineFilter = isNeedDrawTopLine(holder.adapterPosition)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // Lines span the whole parent width and ignore the horizontal insets given to the
            // card.
            val left = 0
            val right = parent.width
            if (topLineFilter) {
                // Centred half a stroke above the margin-adjusted top, so with mHeight 1 the line
                // covers the pixel row just above it.
                val topY = child.top.toFloat() - params.topMargin.toFloat() - mHeight / 2
                c.drawLine(left.toFloat(), topY, right.toFloat(), topY, paint)
            }
            if (bottomLineFilter) {
                // Also centred half a stroke up, so the line falls inside the bottom edge plus
                // margin; with mHeight 1 and no margin it covers the card's last pixel row.
                val bottomY = child.bottom.toFloat() + params.bottomMargin.toFloat() - mHeight / 2
                c.drawLine(left.toFloat(), bottomY, right.toFloat(), bottomY, paint)
            }
        }
    }
}
