/*
 * Paints its whole area with a horizontal gradient of five colors, from pink on the left to blue
 * on the right. The gradient is drawn in onDraw, which runs before a ViewGroup draws its children,
 * so the children appear on top of it.
 */
package com.bilibili.norraria.pkwidget.view.terminatetask

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.RelativeLayout

class LinearGradientLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    /**
     * Each color lines up by index with a stop in gradientPositions, so the two arrays must keep
     * the same length.
     */
    private val gradientColors = intArrayOf(
        Color.parseColor("#D93E7F").toInt(),
        Color.parseColor("#8F2BFF").toInt(),
        Color.parseColor("#7D52F7").toInt(),
        Color.parseColor("#6D73F0").toInt(),
        Color.parseColor("#5F8FEA").toInt()
    )

    private val gradientPositions = floatArrayOf(0f, 0.25f, 0.5f, 0.75f, 1f)

    init {
        // ViewGroups skip onDraw by default; without this the gradient would never be painted.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawGradient(canvas)
    }

    private fun drawGradient(canvas: Canvas?) {
        // The shader is rebuilt on every draw from the current measured width, so it stretches to
        // fit after resizes; CLAMP keeps the end colors past the edges.
        val shader = LinearGradient(
            0f,
            0f,
            measuredWidth.toFloat(),
            0f,
            gradientColors,
            gradientPositions,
            Shader.TileMode.CLAMP
        )
        paint.shader = shader
        canvas?.drawRect(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat(), paint)
    }
}
