/*
 * Draws a span's characters as a filled, pill-shaped tag with an optional icon, using the text,
 * sizes and colours in TagParams. getSize reports the tag width and widens the line's font metrics
 * by the vertical padding. draw measures again, ellipsizes when the tag would pass the canvas's
 * right edge, centers the pill vertically, then paints background, icon and text in that order.
 * Both methods run inside runWithTextSize so measuring and drawing use the same text size, and
 * draw fills the shared bounds field before drawBackground reads it.
 */
package tv.danmaku.bili.ui.video.widgets.text.span

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.support.annotation.ColorInt
import android.text.style.ReplacementSpan

class TagReplacementSpan(private val tagParams: TagParams) : ReplacementSpan() {

    /**
     * Reused on each draw; it holds the pill rectangle from the moment draw sets it until
     * drawBackground fills it.
     */
    private val bounds = RectF()

    /**
     * Null or blank text gives width 0. For example, at density 3, leftPadding is 24.5 and
     * textPadding is 12.5; with no icon and 100 px of text, 100 + 49 + 12.5 + 0.5 truncates to
     * 162.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        var width = 0
        runWithTextSize(paint) {
            // Ascent/top and descent/bottom are pushed out by verticalPadding so the line is tall
            // enough for the pill.
            fm?.apply {
                val fontMetrics = paint.fontMetricsInt
                val top = fontMetrics.ascent - tagParams.verticalPadding
                val bottom = fontMetrics.descent + tagParams.verticalPadding
                fm.ascent = top.toInt()
                fm.top = fm.ascent
                fm.descent = bottom.toInt()
                fm.bottom = fm.descent
            }
            val tagText = tagParams.text
            if (!tagText.isNullOrBlank()) {
                val totalWidth = measureTotalWidth(paint, tagText!!)
                width = (totalWidth + tagParams.textPadding + 0.5f).toInt()
            }
        }
        return width
    }

    private fun measureTotalWidth(paint: Paint, text: CharSequence): Float {
        val textWidth = paint.measureText(text, 0, text.length)
        // With an icon, the reserved space is the icon width, the gap and one leftPadding; without
        // one, it is leftPadding on both sides.
        val leftMargin = tagParams.icon?.run { width + tagParams.iconGap + tagParams.leftPadding }
                ?: (tagParams.leftPadding * 2)
        return leftMargin + textWidth
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int,
                      x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        runWithTextSize(paint) {
            val tagText = tagParams.text
            // This labeled return leaves only the lambda, so runWithTextSize still restores the
            // text size.
            if (tagText.isNullOrBlank()) return@runWithTextSize
            val totalWidth = measureTotalWidth(paint, tagText!!)
            val textWidth: Float
            val drawText: String
            // On overflow, the text is ellipsized to the space left and the background is clamped
            // to end at the canvas edge.
            if (x + totalWidth > canvas.width) {
                drawText = ellipsize(tagText, tagParams, paint, canvas.width - x)
                textWidth = canvas.width - x
            } else {
                drawText = tagText
                textWidth = totalWidth
            }
            val textHeight = paint.descent() - paint.ascent()
            val iconHeight = tagParams.icon?.height ?: 0
            // The pill's height follows whichever is taller, the text or the icon, each with its
            // own padding.
            val height: Float = if (textHeight > iconHeight.toFloat()) {
                textHeight + tagParams.verticalPadding * 2
            } else {
                iconHeight + tagParams.smallPadding * 2
            }
            var iconTop = top + (height - iconHeight.toFloat()) / 2
            // The baseline is the bottom of the text block when centered in the pill, minus
            // descent.
            var textTop = top + height - (height - textHeight) / 2 - paint.descent()
            // Center the span vertically in the space above the bottom offset; if it does not fit,
            // align it to the top.
            val spaceHeight = bottom - tagParams.bottomOffset - top - height
            // For example, top 0, bottom 100, bottomOffset 10 and height 50 give spaceHeight 40,
            // so the pill and its contents shift down by 20.
            if (spaceHeight > 0) {
                val newTop = top + spaceHeight / 2
                val delta = newTop - top
                bounds.set(0f, 0f, textWidth, height)
                bounds.offset(x, newTop.toFloat())
                iconTop += delta.toFloat()
                textTop += delta.toFloat()
            } else {
                bounds.set(0f, 0f, textWidth, height)
                bounds.offset(x, top.toFloat())
            }
            // A non-positive cornerRadius uses half the height, giving fully round ends.
            val radius = if (tagParams.cornerRadius > 0) tagParams.cornerRadius else height / 2
            drawBackground(canvas, radius, paint)
            var textX = x
            // The icon starts iconGap in from x, and the text follows directly after it.
            tagParams.icon?.apply {
                textX += tagParams.iconGap
                drawable.setBounds(textX.toInt(), iconTop.toInt(), (textX + width).toInt(),
                        (iconTop + this.height).toInt())
                textX += width
                drawable.draw(canvas)
            }
            // Without an icon, textX is still x, so the text is inset by leftPadding.
            if (textX == x) {
                textX += tagParams.leftPadding
            }
            drawText(canvas, drawText, 0, drawText.length, textX, textTop, paint)
        }
    }

    /**
     * Stroke width, color and style are saved and put back around the fill because the paint is
     * the caller's text paint.
     */
    private fun drawBackground(canvas: Canvas, radius: Float, paint: Paint) {
        val origWidth = paint.strokeWidth
        val origColor = paint.color
        val origStyle = paint.style
        // Set paint style
        paint.isAntiAlias = true
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = tagParams.backgroundColor
        paint.style = Paint.Style.FILL

        canvas.drawRoundRect(bounds, radius, radius, paint)
        // restore paint properties
        paint.strokeWidth = origWidth
        paint.color = origColor
        paint.style = origStyle
    }

    /**
     * Draws in textColor with fill style and no path effect, then puts stroke width, color and
     * style back.
     */
    private fun drawText(canvas: Canvas, text: CharSequence, start: Int, end: Int,
                         x: Float, y: Float, paint: Paint) {
        val origWidth = paint.strokeWidth
        val origColor = paint.color
        val origStyle = paint.style
        // Set paint style
        paint.pathEffect = null
        paint.strokeWidth = 1f
        paint.style = Paint.Style.FILL
        paint.color = tagParams.textColor
        canvas.drawText(text, start, end, x, y, paint)
        // Restore paint properties
        paint.strokeWidth = origWidth
        paint.color = origColor
        paint.style = origStyle
    }

    /**
     * Reserves the icon width, gap and leftPadding, or both leftPaddings plus the ellipsis width;
     * breakText then counts how many characters fit in the rest. For example, remaining 200,
     * leftPadding 24.5, an ellipsis of 20 and no icon leave 131 px for text.
     */
    private fun ellipsize(text: String, tagParams: TagParams, paint: Paint, remaining: Float): String {
        val restAreaWidth = tagParams.icon?.run { width + tagParams.iconGap + tagParams.leftPadding }
                ?: (tagParams.leftPadding * 2 + paint.measureText(ellipsis))
        val limitSize = paint.breakText(text, 0, text.length, true, (remaining - restAreaWidth), null)
        return text.subSequence(0, limitSize).toString() + ellipsis
    }

    /**
     * Paddings are fixed at construction from the system display density, each with 0.5 px added
     * but kept as Float; iconGap and textPadding equal verticalPadding. icon, backgroundColor,
     * cornerRadius and bottomOffset are set afterwards and read on every getSize or draw.
     */
    class TagParams(val text: String?, val textSize: Int, @ColorInt val textColor: Int) {

        val leftPadding = dpToPx(8f)
        val smallPadding = dpToPx(2f)
        val verticalPadding = dpToPx(4f)
        val iconGap = verticalPadding!!
        val textPadding = iconGap
        var icon: TagIcon? = null
        @ColorInt
        var backgroundColor: Int = 0
        var cornerRadius = 0f
        var bottomOffset: Int = 0

        private fun dpToPx(dp: Float): Float {
            return dp * Resources.getSystem().displayMetrics.density + 0.5f
        }
    }

    /**
     * width and height are pixel sizes used both for measuring and for the drawable's bounds.
     */
    data class TagIcon(val drawable: Drawable, val width: Int, val height: Int) {
        override fun toString(): String {
            return "Icon(drawable=$drawable, width=$width, height=$height)"
        }
    }

    /**
     * A non-positive textSize leaves the paint's own size; otherwise the size is set for the block
     * and the original is restored after it.
     */
    private fun runWithTextSize(paint: Paint, block: () -> Unit) {
        if (tagParams.textSize <= 0) {
            block()
        } else {
            val origSize = paint.textSize
            paint.textSize = tagParams.textSize.toFloat()
            block()
            paint.textSize = origSize
        }
    }

    companion object TagSpanCompanion {
        /**
         * The ellipsis is the single horizontal-ellipsis character.
         */
        private val ellipsisChars = charArrayOf('\u2026')
        private val ellipsis = String(ellipsisChars)
    }
}
