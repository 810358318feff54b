package com.bilibili.bilibililive.ui.livestreaming.pkbattle.panel.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A row of the PK record table, drawn with the part of the table's border that it carries:
 * 1 the head row alone (a closed box), 2 the head row over records (top and sides),
 * 3 the last record (sides and bottom), 4 a record between others (sides only).
 */
class LivePkBattleBorderLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs) {

    private val paint = Paint().apply {
        color = Color.argb(0x66, 0xff, 0xff, 0xff)
        style = Paint.Style.STROKE
        strokeWidth = resources.displayMetrics.density
    }

    var borderType: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    init {
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (borderType !in 1..4) return
        val half = paint.strokeWidth / 2
        val right = width - half
        val bottom = height - half
        canvas.drawLine(half, 0f, half, height.toFloat(), paint)
        canvas.drawLine(right, 0f, right, height.toFloat(), paint)
        if (borderType == 1 || borderType == 2) canvas.drawLine(0f, half, width.toFloat(), half, paint)
        if (borderType == 1 || borderType == 3) canvas.drawLine(0f, bottom, width.toFloat(), bottom, paint)
    }
}
