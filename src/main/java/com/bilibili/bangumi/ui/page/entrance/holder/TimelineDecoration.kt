/*
 * Draws a timeline above a horizontal row of cards. getItemOffsets reserves a strip above every
 * item and sets the horizontal spacing. For each visible child, onDraw paints a rounded label with
 * the card's hat text, centred over the child, plus line segments joining neighbouring labels.
 * Card data is read through the adapter, which must be a PlayReadyCardAdapter; with any other
 * adapter nothing is drawn. The paints and the label rectangle are reused across draws.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.support.v7.widget.RecyclerView
import android.text.TextPaint
import android.view.View
import app.player.BangumiHelper
import app.player.ResourceIds2
import app.player.ThemeUtils
import kotlin.math.abs

class TimelineDecoration(private val context: Context) : RecyclerView.ItemDecoration() {

    private val labelHeight = BangumiHelper.dpToPx(context, 20f).toFloat()
    private val labelGap = BangumiHelper.dpToPx(context, 5f).toFloat()
    private val itemSpacing = context.resources.getDimension(ResourceIds2.dimen.item_medium_spacing)
    private val labelPaddingH = BangumiHelper.dpToPx(context, 8f)
    private val lineThickness = BangumiHelper.dpToPx(context, 2f).toFloat()
    private val labelTextGap = BangumiHelper.dpToPx(context, 4f)

    private val labelRect = RectF()
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private var grayTextColor = ThemeUtils.getColor(context, ResourceIds2.color.bangumi_time_line_text_gray)
    private var secondaryTextColor = ThemeUtils.getColor(context, ResourceIds2.color.timeline_text_secondary)
    /**
     * Used when a card's hat is null or empty.
     */
    private val placeholderHat: String = "敬请期待"

    init {
        fillPaint.color = ThemeUtils.getColor(context, ResourceIds2.color.bangumi_time_line_blue_light)
        textPaint.textSize = BangumiHelper.dpToPx(context, 12f).toFloat()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val pos = parent.getChildAdapterPosition(view)
        // Every item gets itemSpacing on its left, and only the last item also gets it on the
        // right, so the row has equal margins at both ends. With no adapter the count falls back
        // to -1, giving -2, which no position matches.
        if (pos == (parent.adapter?.itemCount ?: -1) - 1) {
            outRect.left = itemSpacing.toInt()
            outRect.right = itemSpacing.toInt()
        } else {
            outRect.left = itemSpacing.toInt()
        }
        // The top offset moves each card down by labelHeight plus labelGap, which leaves the strip
        // that onDraw paints into.
        outRect.top = (labelHeight + labelGap).toInt()
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        if (parent.childCount > 0) {
            // The colours are read again on every draw, so they follow the current theme rather
            // than the values read at construction.
            grayTextColor = ThemeUtils.getColor(context, ResourceIds2.color.bangumi_time_line_text_gray)
            secondaryTextColor = ThemeUtils.getColor(context, ResourceIds2.color.timeline_text_secondary)
            fillPaint.color = ThemeUtils.getColor(context, ResourceIds2.color.bangumi_time_line_blue_light)
            val adapter = parent.adapter as? PlayReadyCardAdapter ?: return
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                val pos = parent.getChildAdapterPosition(child)
                (parent.adapter as? PlayReadyCardAdapter)?.getCard(pos)?.let {
                    val left = child?.left ?: 0
                    val right = child?.right ?: 0
                    val top = child?.top ?: 0
                    // Only the first two space-separated words are used, so "A B C" is shown as "A
                    // B".
                    val hat = it.hat?.takeIf { it.isNotEmpty() }?.toString() ?: placeholderHat
                    val hs = hat.split(" ")
                    val first = hs.first()
                    val second = hs.getOrNull(1)
                    val text = if (second == null) first else "$first $second"
                    var textWidth = textPaint.measureText(text)
                    // The gap is added for two-word hats because the second word is drawn
                    // labelTextGap after the first word's width.
                    if (second != null) textWidth += labelTextGap
                    labelRect.apply {
                        // The label is centred on the child. For a child spanning 100 to 300 with
                        // text width 60 and padding 16, left is 200 - 30 - 16 = 154 and right is
                        // 154 + 60 + 32 = 246.
                        val l = left + (right - left) / 2f - textWidth / 2f - labelPaddingH
                        this.left = l
                        this.right = l + textWidth + labelPaddingH * 2
                        this.bottom = top - labelGap
                        this.top = this.bottom - labelHeight
                    }
                    canvas.drawRoundRect(
                            labelRect,
                            labelHeight.toFloat(),
                            labelHeight.toFloat(),
                            fillPaint
                    )
                    // The baseline places the text's middle at labelHeight/2. A single word, or
                    // the first of two, is drawn gray, and the second word is drawn in the
                    // secondary colour.
                    if (second == null) {
                        textPaint.color = grayTextColor
                        canvas.drawText(
                                text,
                                labelRect.left + labelPaddingH,
                                labelHeight / 2 + abs(textPaint.ascent() + textPaint.descent()) / 2,
                                textPaint
                        )
                    } else {
                        val firstTextWidth = textPaint.measureText(first)
                        textPaint.color = grayTextColor
                        canvas.drawText(
                                first,
                                labelRect.left + labelPaddingH,
                                labelHeight / 2 + abs(textPaint.ascent() + textPaint.descent()) / 2,
                                textPaint
                        )
                        textPaint.color = secondaryTextColor
                        canvas.drawText(
                                second,
                                labelRect.left + labelPaddingH + firstTextWidth + labelTextGap,
                                labelHeight / 2 + abs(textPaint.ascent() + textPaint.descent()) / 2,
                                textPaint
                        )
                    }
                    // draw line
                    val labelRight = labelRect.right
                    // Each segment reaches half a spacing past the child, so one child's right end
                    // meets its neighbour's left end. For example, right + s/2 equals (right + s)
                    // - s/2.
                    val childRight = right + itemSpacing / 2
                    val childLeft = left - itemSpacing / 2
                    val labelLeft = labelRect.left
                    // The first item draws only its right segment and the last item only its left
                    // segment, so the line stops at both ends. A list with one item takes the
                    // first branch.
                    if (pos == 0) {
                        canvas.drawRect(
                                labelRight,
                                labelHeight / 2 - lineThickness / 2,
                                childRight,
                                labelHeight / 2 + lineThickness / 2,
                                fillPaint
                        )
                    } else if (pos == adapter.itemCount - 1) {
                        canvas.drawRect(
                                childLeft,
                                labelHeight / 2 - lineThickness / 2,
                                labelLeft,
                                labelHeight / 2 + lineThickness / 2,
                                fillPaint
                        )
                    } else {
                        canvas.drawRect(
                                childLeft,
                                labelHeight / 2 - lineThickness / 2,
                                labelLeft,
                                labelHeight / 2 + lineThickness / 2,
                                fillPaint
                        )
                        canvas.drawRect(
                                labelRight,
                                labelHeight / 2 - lineThickness / 2,
                                childRight,
                                labelHeight / 2 + lineThickness / 2,
                                fillPaint
                        )
                    }
                }
            }
        }
    }
}
