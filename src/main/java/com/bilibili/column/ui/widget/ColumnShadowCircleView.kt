/*
 * Draws a filled circle under a shadowed arc. The constructor reads three colors from XML
 * attributes, falling back to day/night theme colors, and builds one plain paint for the circle
 * and one paint with a shadow layer for the arc. onMeasure sizes the view, and onDraw places the
 * arc near the top and the circle against the bottom edge. setSelect swaps the circle color and
 * redraws.
 */
package com.bilibili.column.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.player.ColumnResources
import com.bilibili.column.helper.ColumnUtils

/**
 * 阴影圆圈View
 *
 */
class ColumnShadowCircleView: View {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // A software layer lets the shadow layer on shadowPaint render; the paints are built after
        // readAttributes because they copy the colors it sets.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        readAttributes(context, attrs)
        circlePaint = createCirclePaint()
        shadowPaint = createShadowPaint()
    }


    private var shadowColor: Int = 0
    private var circleColor: Int = 0
    private var shadowBgColor: Int = 0
    private val defaultSize: Int = 48

    private lateinit var circlePaint: Paint
    private lateinit var shadowPaint: Paint


    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(attrs, ColumnResources.StyleableRes.ColumnShadowCircleView)
        shadowColor = ta.getColor(ColumnResources.StyleableRes.ColumnShadowCircleView_scv_shadowColor, ColumnUtils.getColorCompat(ColumnResources.ColorRes2.daynight_color_text_subtitle))
        circleColor = ta.getColor(ColumnResources.StyleableRes.ColumnShadowCircleView_scv_circleBg, ColumnUtils.getColorCompat(ColumnResources.ColorRes2.daynight_color_background_window))
        shadowBgColor = ta.getColor(ColumnResources.StyleableRes.ColumnShadowCircleView_scv_shadowBg, ColumnUtils.getColorCompat(ColumnResources.ColorRes2.daynight_color_background_card))
        ta.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthModel = MeasureSpec.getMode(widthMeasureSpec)
        val heightModel = MeasureSpec.getMode(heightMeasureSpec)
        var width = MeasureSpec.getSize(widthMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)
        // When both sides are AT_MOST, the view is a 48dp square. When only one side is AT_MOST,
        // it copies the other: width AT_MOST with height EXACTLY 60px gives 60x60. Any other modes
        // keep the spec sizes.
        if (widthModel == MeasureSpec.AT_MOST && heightModel == MeasureSpec.AT_MOST) {
            width = ColumnUtils.dpToPx(context, defaultSize)
            height = ColumnUtils.dpToPx(context, defaultSize)
        } else if (widthModel == MeasureSpec.AT_MOST) {
            width = height
        } else if (heightModel == MeasureSpec.AT_MOST) {
            height = width
        }
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val cx = width / 2.0f
        val cy = height / 2.0f
        // 内圆半径
        val innerRadius = (height - ColumnUtils.dpToPx(context, 18)) / 2f
        val effect = ColumnUtils.dpToPx(context, 12) / 2f
        val path = Path()
        // Left and right are inset by 6dp, half of 12dp; the top is 12dp plus 1dp plus 5px, and
        // the bottom is the view edge. The sweep runs clockwise from -200 to 20 degrees, so the
        // arc covers the top and dips 20 degrees below horizontal on each side; its shadow is
        // offset 10px upward.
        path.addArc(RectF( 0f + effect, 5f + (effect * 2 + 0f) + ColumnUtils.dpToPx(context, 1), width - effect, height.toFloat()), -200f, 220f)
        canvas?.drawPath(path, shadowPaint)
        canvas?.save()
        // The center moves down 9dp and the radius is height/2 minus 9dp, so the circle meets the
        // bottom edge with 18dp above it. For a 48dp view the radius is 15dp and the circle spans
        // 18dp to 48dp.
        canvas?.drawCircle(cx, cy + ColumnUtils.dpToPx(context, 18) / 2f, innerRadius, circlePaint)
    }

    /**
     * Selecting makes the circle transparent and leaves only the arc; postInvalidate lets this be
     * called off the main thread.
     */
    fun setSelect(isSelect: Boolean) {
        if (isSelect) {
            circlePaint.color = Color.TRANSPARENT
        } else {
            circlePaint.color = circleColor
        }
        postInvalidate()
    }

    private fun createCirclePaint(): Paint {
        val paint = Paint()
        paint.style = Paint.Style.FILL
        paint.color = circleColor
        paint.isAntiAlias = true
        return paint
    }

    private fun createShadowPaint(): Paint {
        val paint = Paint()
        paint.style = Paint.Style.FILL
        paint.color = shadowBgColor
        paint.isAntiAlias = true
        paint.strokeWidth = 2f
        paint.setShadowLayer(10f, 0f, -10f, shadowColor)
        return paint
    }


}
