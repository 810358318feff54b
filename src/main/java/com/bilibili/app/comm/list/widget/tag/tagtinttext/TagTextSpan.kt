/*
 * Draws a tag label in place of the characters the span replaces: it ignores the span's own text
 * and draws params.text inside an optional rounded background or border. getSize and draw use the
 * same measuring rules, so the width reserved in the line matches what is drawn: text is cut to
 * params.maxHeight characters, an ellipsis is added when cancelable, paddingTop plus
 * verticalPadding is added as horizontal padding, and maxLines caps the width. Both run inside
 * runWithTextSize, which swaps the paint's text size for the call and restores it afterwards. One
 * path and one rect belong to each span and are reused by every draw.
 */
package com.bilibili.app.comm.list.widget.tag.tagtinttext

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.style.ReplacementSpan
import app.player.TipStyle
import kotlin.math.max

open class TagTextSpan(params: Params) : ReplacementSpan() {
    /**
     * Read by every measuring and drawing step. A null params makes getSize return 0 and draw
     * nothing; a blank text still lets getSize widen the font metrics but gives width 0.
     */
    val params: Params? = params
    /**
     * Reused by each draw: drawShape resets path, and draw sets rect again, before each use.
     */
    private val path = Path()
    private val rect = RectF()

    class Params : TipStyle() {
        // Subtracted from the line's vertical space before the box is centered in draw.
        var width = 0
        // Fixed box height when positive; otherwise the box is text height plus paddingStart and
        // verticalPaddingEnd.
        var height = -2
        // When true, draw skips any line whose top lies more than one text height down.
        var enabled = true

        companion object
    }

    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int,
        bottom: Int, paint: Paint
    ) {
        runWithTextSize(paint, Runnable {
            if (params == null || params.text == null || params.text!!.isBlank()) {
                return@Runnable
            }
            var text = params.text!!
            val textHeight = paint.descent() - paint.ascent()
            // Natural box height, e.g. paddingStart 4 + text height 30 + verticalPaddingEnd 4 =
            // 38.
            val h = params.paddingStart + textHeight + params.verticalPaddingEnd
            var w: Float
            val l: Float
            if (params.enabled && top > textHeight) {
                return@Runnable
            } else {
                var cut = false
                // Text longer than maxHeight characters is cut, and cut records this so an
                // ellipsis can be added below.
                if (text.length > params.maxHeight) {
                    text = text.subSequence(0, params.maxHeight)
                    cut = true
                }
                w = measureText(paint, params, text)
                // Right edge limit: maxLines when positive, otherwise the full canvas width.
                val canvasWidth = if (params.maxLines > 0) (params.maxLines) else canvas.width
                // Overflow case, e.g. limit 300, x 250, w 80, offset 10: 340 > 300, so width
                // shrinks to 300 - 250 - 10 = 40 and the text is ellipsized to fit; with sticky
                // set nothing is drawn instead.
                if (x + w + params.offset > canvasWidth || x < 0) {
                    if (params.sticky) {
                        return@Runnable
                    }
                    w = canvasWidth - x - params.offset
                    text = ellipsize(text.toString(), params, paint, w)
                } else {
                    // Cut text gets an ellipsis only when cancelable; if adding it would pass the
                    // limit, the width becomes the whole limit and the text is ellipsized.
                    if (cut && params.cancelable) {
                        // 添加省略号
                        val measureEllipsise = paint.measureText(ELLIPSIS)
                        if (w + measureEllipsise > canvasWidth) {
                            w = canvasWidth.toFloat()
                            text = ellipsize(text.toString(), params, paint, w)
                        } else {
                            w += measureEllipsise
                            text = "$text$ELLIPSIS"
                        }
                    }
                }
            }
            val by: Float
            // With a fixed height the text is centered, e.g. l 40, text height 30, descent 6:
            // baseline 40 - 5 - 6 = 29.
            if (params.height > 0) {
                l = params.height.toFloat()
                by = l - (l - textHeight) / 2 - paint.descent()
            } else {
                l = h
                by = l - paint.descent() - params.verticalPaddingEnd
            }
            // Centers the box in the line, e.g. bottom - top 50, width 0, l 38 gives yy 6; a
            // negative result is clamped to 0.
            val yy = max((bottom - params.width - top - l) / 2, 0f)
            rect.set(0f, 0f, w, l)
            rect.offset(x + params.offset, top + yy)
            // 样式 4 不绘制背景和边框
            if (params.strokeWidth != 4) {
                // drawShape only paints styles 1 to 3; any other value draws no shape.
                drawShape(canvas, params, paint)
            }
            // Text starts paddingTop past the box's left edge; the baseline is shifted by the same
            // top + yy as the box.
            drawTextLine(canvas, text, 0, text.length, x + params.offset + params.paddingTop, by + top + yy, paint)
        })
    }

    /**
     * Saves the paint's stroke width, color and style and restores them at the end, so the text
     * drawn next and the caller's paint keep those values.
     */
    private fun drawShape(canvas: Canvas, params: Params, paint: Paint) {
        val textSize = paint.strokeWidth
        val textColor = paint.color
        val style = paint.style
        path.reset()
        // Path.addRoundRect needs eight radii; a shorter array is replaced in params by eight
        // zeros, giving square corners.
        if (params.cornerRadii.size < 8) {
            params.cornerRadii = FloatArray(8)
        }
        paint.isAntiAlias = true
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        // Style 1 fills only, 2 strokes only with width elevation, 3 fills then strokes; other
        // values add nothing.
        when (params.strokeWidth) {
            1 -> {
                addRoundRectPath(params)
                paint.color = params.backgroundColor.displayColor
                paint.style = Paint.Style.FILL
                canvas.drawPath(path, paint)
            }
            2 -> {
                addStrokeOutline(params)
                paint.color = params.borderColor.displayColor
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = params.elevation.toFloat()
                canvas.drawPath(path, paint)
            }
            3 -> {
                addStrokeOutline(params)
                paint.color = params.backgroundColor.displayColor
                paint.style = Paint.Style.FILL
                canvas.drawPath(path, paint)
                paint.color = params.borderColor.displayColor
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = params.elevation.toFloat()
                canvas.drawPath(path, paint)
            }
        }
        paint.strokeWidth = textSize
        paint.color = textColor
        paint.style = style
    }

    private fun addStrokeOutline(params: Params) {
        // Insets by half the stroke width so a stroke centered on the path stays inside rect, e.g.
        // elevation 2 gives inset 1; rect is restored afterwards for later use.
        val inset = params.elevation / 2.0f
        rect.inset(inset, inset)
        addRoundRectPath(params)
        rect.inset(-inset, -inset)
    }

    private fun addRoundRectPath(params: Params) {
        path.addRoundRect(rect, params.cornerRadii, Path.Direction.CW)
    }

    protected fun drawTextLine(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        y: Float,
        paint: Paint
    ) {
        // Resets the fields drawShape changed, so text is filled in params.textColor, or color 0
        // when that is null.
        paint.pathEffect = null
        paint.strokeWidth = 1.0f
        paint.style = Paint.Style.FILL
        paint.color = params?.textColor?.displayColor ?: 0
        canvas.drawText(text, start, end, x, y, paint)
    }

    companion object {
        private val ELLIPSIS_CHARS = charArrayOf(Typography.ellipsis)
        private val ELLIPSIS = String(ELLIPSIS_CHARS)
    }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        var ret = 0
        runWithTextSize(paint, Runnable {
            if (params == null) {
                return@Runnable
            }
            // Moves ascent and top up by paddingStart and descent and bottom down by
            // verticalPaddingEnd so the line is tall enough for the box, e.g. ascent -28 with
            // paddingStart 4 becomes -32.
            if (fm != null) {
                val fontMetrics: Paint.FontMetricsInt = paint.fontMetricsInt
                val a = fontMetrics.ascent - params.paddingStart
                val b = fontMetrics.descent + params.verticalPaddingEnd
                fm.ascent = a
                fm.top = fm.ascent
                fm.descent = b
                fm.bottom = fm.descent
            }
            if (params.text == null || params.text!!.isBlank()) {
                return@Runnable
            }
            // Mirrors draw: cut text plus ellipsis width when cancelable, plus offset, truncated
            // to Int.
            ret = if (params.text!!.length > params.maxHeight) {
                val measureEllipsise: Float = if (params.cancelable) paint.measureText(ELLIPSIS) else 0.0f
                val w: Float = measureText(paint, params, params.text!!.subSequence(0, params.maxHeight))
                (measureEllipsise + w).toInt() + params.offset.toInt()
            } else {
                measureText(paint, params, params.text!!).toInt() + params.offset.toInt()
            }
            // A positive maxLines smaller than the measured width replaces it.
            if (params.maxLines in 1..(ret - 1)) {
                ret = params.maxLines
            }
        })
        return ret
    }

    private fun measureText(paint: Paint, params: Params, sequence: CharSequence): Float {
        // Adds paddingTop and verticalPadding and rounds, e.g. 57.3 + 4 + 4 = 65.3 gives 65.
        return Math.round(paint.measureText(sequence, 0, sequence.length) + params.paddingTop + params.verticalPadding).toFloat()
    }

    private fun runWithTextSize(paint: Paint, runnable: Runnable) {
        val textSize = paint.textSize
        // With padding at most 0 the paint's size is used as is; otherwise the size becomes
        // maxWidth for style 4 with positive maxWidth, else padding, and is restored after the
        // runnable.
        if ((params?.padding ?: 0) <= 0) {
            runnable.run()
        } else {
            if (params != null && params.strokeWidth == 4 && params.maxWidth > 0) {
                paint.textSize = params.maxWidth.toFloat()
            } else {
                paint.textSize = (params?.padding ?: 0).toFloat()
            }
            runnable.run()
            paint.textSize = textSize
        }
    }

    private fun ellipsize(s: String, params: Params, paint: Paint, f: Float): String {
        // Width left for characters after paddings and, when cancelable, the ellipsis; breakText
        // returns how many leading characters fit in it.
        val w = f - params.paddingTop - params.verticalPadding - if (params.cancelable) paint.measureText(ELLIPSIS) else 0f
        val len = paint.breakText(s, 0, s.length, true, w, null)
        return "${s.subSequence(0, len)}${if (params.cancelable) ELLIPSIS else ""}"
    }
}
