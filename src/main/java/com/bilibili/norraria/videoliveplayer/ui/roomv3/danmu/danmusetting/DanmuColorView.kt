/*
 * Draws one filled color circle, optionally ringed with the border color, sized from the view's
 * width. setColor2 stores the color and the outline flag and then invalidates. onDraw paints from
 * those two fields with one reused Paint.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.danmu.danmusetting

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.annotation.UiThread
import android.util.AttributeSet
import android.view.View
import app.player.DensityUtils2

class DanmuColorView : View {

    companion object {
        private const val NEED_BORDER_COLOR_STRING = "#B9B9B9"
    }

    /**
     * One density-independent pixel in pixels; it is both the ring width and the inset that
     * shrinks the circle inside the view.
     */
    private val strokeWidth = DensityUtils2.dpToPx(context, 1f)

    private val mPaint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
        }
    }

    private var color: Int = 0
    private var outlined: Boolean = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    @UiThread
    fun setColor2(color: Int, outlined: Boolean) {
        this.color = color
        this.outlined = outlined
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // A color of 0 draws nothing, so a view never given a color stays blank.
        if (color == 0) return

        // The circle is centered at width/2 on both axes, so the view is expected to be square.
        // For example, width 40 with strokeWidth 2 gives a fill radius of 18, or 16 when outlined.
        val center = width / 2
        // Style and color are reset on every draw because the outline pass leaves the shared Paint
        // in stroke style.
        mPaint.style = Paint.Style.FILL
        mPaint.color = color
        canvas?.drawCircle(center.toFloat(), center.toFloat(), if (outlined) {
            (center - strokeWidth * 2).toFloat()
        } else {
            (center - strokeWidth).toFloat()
        }, mPaint)
        // The ring sits at radius center - strokeWidth with a width of strokeWidth. For width 40
        // and strokeWidth 2 it covers radius 17 to 19, leaving a 1 px gap around the 16 px fill.
        if (outlined) {
            mPaint.style = Paint.Style.STROKE
            mPaint.strokeWidth = strokeWidth.toFloat()
            mPaint.color = Color.parseColor(NEED_BORDER_COLOR_STRING)
            canvas?.drawCircle(center.toFloat(), center.toFloat(), (center - strokeWidth).toFloat(), mPaint)
        }
    }
}
