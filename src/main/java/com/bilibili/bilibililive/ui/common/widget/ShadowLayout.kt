/*
 * Wraps children in a FrameLayout and draws a drop shadow behind them by filling a transparent
 * rectangle with a shadow layer. Attributes set the colour, blur radius, offsets, which sides are
 * inset and the shape. onMeasure turns these into the bounds rectangle, and onDraw rebuilds the
 * paint and draws it. The setters update fields and request a redraw, plus a relayout when the
 * radius changes.
 */
package com.bilibili.bilibililive.ui.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.widget.FrameLayout

import app.player.DensityUtils3
import app.player.ResourceIds3

class ShadowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var shadowColor = 0
    private var shadowRadius = 0f
    private var shadowDx: Float = 0f
    private var shadowDy: Float = 0f
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = RectF()

    /**
     * Each side is one bit flag in its own hex digit. SHADOW_SIDE_ALL sets all four, so or-ing TOP
     * adds nothing.
     */
    private var shadowSide = SHADOW_SIDE_ALL or SHADOW_SIDE_TOP
    private var shadowShape = SHADOW_SHAPE_RECT

    init {
        initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        // On hardware-accelerated canvases before API 28, setShadowLayer only affects text, so the
        // view draws in software. ViewGroups skip onDraw unless willNotDraw is cleared.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        setWillNotDraw(false)
        val attributes =
            context.obtainStyledAttributes(attrs, ResourceIds3.StyleableIds.ShadowLayout)
        if (attributes != null) {
            shadowColor = attributes.getColor(
                ResourceIds3.StyleableIds.ShadowLayout_shadowColor,
                ContextCompat.getColor(context, ResourceIds3.ColorRes2.live_streaming_card_shadow_black)
            )
            shadowRadius = attributes.getDimension(
                ResourceIds3.StyleableIds.ShadowLayout_shadowRadius, dpToPx(0f)
            )
            shadowDx =
                attributes.getDimension(ResourceIds3.StyleableIds.ShadowLayout_shadowDx, dpToPx(0f))
            shadowDy =
                attributes.getDimension(ResourceIds3.StyleableIds.ShadowLayout_shadowDy, dpToPx(0f))

            val side =
                attributes.getInt(
                    ResourceIds3.StyleableIds.ShadowLayout_shadowSide,
                    SHADOW_SIDE_ALL or SHADOW_SIDE_TOP
                )
            shadowSide = side

            val shape = attributes.getInt(
                ResourceIds3.StyleableIds.ShadowLayout_shadowShape,
                SHADOW_SHAPE_RECT
            )
            shadowShape = shape

            attributes.recycle()
        }

        updateShadowPaint()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var width = measuredWidth.toFloat()
        var height = measuredHeight.toFloat()

        var left = 0f
        var top = 0f
        var right: Float
        var bottom: Float

        // Each flagged side insets the rectangle by the blur radius, keeping the shadow inside the
        // view. A non-zero offset then pulls the right or bottom edge back by dx or dy. For
        // example, a 200x100 view with radius 10, all sides and dy 4 gives bounds (10, 10, 190,
        // 86).
        if (shadowSide and SHADOW_SIDE_LEFT == SHADOW_SIDE_LEFT) {
            left = shadowRadius
        }
        if (shadowSide and SHADOW_SIDE_TOP == SHADOW_SIDE_TOP) {
            top = shadowRadius
        }
        if (shadowSide and SHADOW_SIDE_RIGHT == SHADOW_SIDE_RIGHT) {
            width -= shadowRadius
        }
        if (shadowSide and SHADOW_SIDE_BOTTOM == SHADOW_SIDE_BOTTOM) {
            height -= shadowRadius
        }

        right = width
        bottom = height

        if (shadowDy != 0f) {
            bottom = height - shadowDy
        }

        if (shadowDx != 0f) {
            right = width - shadowDx
        }

        bounds.left = left
        bounds.top = top
        bounds.right = right
        bounds.bottom = bottom
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The paint is rebuilt on every draw so that values changed by the setters take effect.
        updateShadowPaint()
        // Shapes other than SHADOW_SHAPE_RECT draw nothing.
        when (shadowShape) {
            SHADOW_SHAPE_RECT -> {
                canvas.drawRect(bounds, shadowPaint)
            }
        }
    }

    fun setShadowColor(color: Int) {
        shadowColor = color
        postInvalidate()
    }

    /**
     * The radius changes the insets computed in onMeasure, so a relayout is needed besides the
     * redraw.
     */
    fun setShadowRadius(radius: Float) {
        shadowRadius = radius
        requestLayout()
        postInvalidate()
    }

    private fun updateShadowPaint() {
        shadowPaint.reset()
        shadowPaint.isAntiAlias = true
        // The fill itself is transparent, so only the blurred shadow, shifted by dx and dy, shows
        // around the rectangle.
        shadowPaint.color = Color.TRANSPARENT
        shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
    }

    private fun dpToPx(dp: Float): Float = DensityUtils3.dpToPx(context, dp)

    companion object {
        const val SHADOW_SIDE_LEFT: Int = 0x1
        const val SHADOW_SIDE_TOP: Int = 0x10
        const val SHADOW_SIDE_RIGHT: Int = 0x100
        const val SHADOW_SIDE_BOTTOM: Int = 0x1000
        const val SHADOW_SIDE_ALL: Int = 0x1111

        const val SHADOW_SHAPE_RECT = 0x1
    }
}
