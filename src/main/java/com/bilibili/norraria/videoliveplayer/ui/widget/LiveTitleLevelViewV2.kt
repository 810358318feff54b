/*
 * Draws one pill-shaped progress bar: a rounded background across the full view, and over it a
 * gradient fill whose length is current / max of the width. setProgress stores both values and
 * invalidates, and onDraw recomputes the fill width on every pass.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.support.v4.content.ContextCompat
import app.player.R

class LiveTitleLevelViewV2 @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val bounds: RectF = RectF()
    private val bgPaint: Paint
    private val progressPaint: Paint
    private var gradient: LinearGradient? = null

    private val bgColor: Int
    private val startColor: Int
    private val endColor: Int

    private var current: Long = 0
    private var max: Long = 0

    init {
        bgColor = ContextCompat.getColor(context, R.color.live_title_level_view_bg)
        startColor = ContextCompat.getColor(context, R.color.live_title_level_view_start)
        endColor = ContextCompat.getColor(context, R.color.live_title_level_view_end)
        bgPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            color = bgColor
        }
        progressPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
        }
    }
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Half the height makes both ends of the pill fully round.
        val cornerRadius = (height / 2).toFloat()
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas?.drawRoundRect(bounds, cornerRadius, cornerRadius, bgPaint)
        // The gradient is built once from the first drawn width and then reused. It spans the
        // whole view, so a partial fill shows only the first part of the colour ramp.
        if (gradient == null) {
            gradient = LinearGradient(0f, 0f, width.toFloat(), 0f, intArrayOf(startColor, endColor), null, Shader.TileMode.CLAMP)
        }
        progressPaint.shader = gradient
        val progressWidth = progressWidth(width)
        bounds.set(0f, 0f, progressWidth, height.toFloat())
        canvas?.drawRoundRect(bounds, cornerRadius, cornerRadius, progressPaint)
    }

    /**
     * Returns 0 when max is 0 or below. Otherwise it uses float division; for example, current 30,
     * max 120 and width 240 give 60.
     */
    private fun progressWidth(width: Int): Float {
        return if (max > 0) {
            current.toFloat() / max * width
        } else {
            0f
        }
    }

    /**
     * Stores the values as given and only requests a redraw; the ratio is worked out in onDraw.
     */
    fun setProgress(current: Long, max: Long) {
        this.current = current
        this.max = max
        invalidate()
    }
}
