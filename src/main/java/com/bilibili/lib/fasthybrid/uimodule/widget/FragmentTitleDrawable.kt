/*
 * Fills its bounds with the translucent color passed to ColorDrawable, then overlays a small box
 * at the left edge, topMargin pixels down, holding the fragment name.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.text.TextPaint

/**
 * 在半透明背景上绘制fragment名称标签
 */
class FragmentTitleDrawable(private val fragmentName: String, private val topMargin: Float) : ColorDrawable(Color.parseColor("#120000ff")) {

    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    private val backgroundPaint = Paint()

    private val textWidth: Float

    init {
        backgroundPaint.color = Color.parseColor("#88888888")
        textPaint.color = Color.parseColor("#88000000")
        textPaint.textSize = 24f

        // The width is measured once here, so the box always matches the name and the 24 px text
        // size set above.
        textWidth = textPaint.measureText(fragmentName)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // The box is the text width plus 20 px and the text starts at x = 10, which leaves 10 px
        // on each side: a 100 px name gives a box from 0 to 120. The box is 70 px tall with the
        // baseline 40 px below its top.
        canvas.drawRect(0f, topMargin, 20 + textWidth, topMargin + 70, backgroundPaint)
        canvas.drawText(fragmentName, 10f, topMargin +40, textPaint)
    }
}
