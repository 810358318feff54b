/*
 * Draws two filled concentric circles behind its children and forces itself and its first child to
 * fixed square sizes. Measurement records the center that drawing uses, and the size presets set
 * the dimensions that both read.
 */
package com.bilibili.multitypeplayer.player.audio.features.controller

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout
import app.AudioResources

class AudioCircleAvatarView : FrameLayout {
    private val circlePaint = Paint()
    private var centerX: Float = 0f
    private var centerY: Float = 0f
    private var childSize: Int = 0
    private var innerRingSize: Int = 0
    private var outerRingSize: Int = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyDefaultSizes()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Parent constraints are ignored, so the view is always an outerRingSize square. Child 0
        // is then re-measured to exactly childSize.
        super.onMeasure(MeasureSpec.makeMeasureSpec(outerRingSize, MeasureSpec.EXACTLY),
                (MeasureSpec.makeMeasureSpec(outerRingSize, MeasureSpec.EXACTLY)))
        if (childCount > 0) {
            val child = getChildAt(0)
            child.measure(MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY))
        }
        // Both circles share this cached center.
        centerX = measuredWidth / 2f
        centerY = measuredHeight / 2f
    }

    override fun dispatchDraw(canvas: Canvas?) {
        circlePaint.style = Paint.Style.FILL
        circlePaint.color = ContextCompat.getColor(context, AudioResources.color.audio_circle_1_bg)
        canvas?.drawCircle(centerX, centerY, (innerRingSize / 2f), circlePaint)

        circlePaint.style = Paint.Style.FILL
        circlePaint.color = ContextCompat.getColor(context, AudioResources.color.audio_circle_2_bg)
        canvas?.drawCircle(centerX, centerY, (outerRingSize / 2f), circlePaint)
        // The circles are drawn before the children so the children render on top of them.
        super.dispatchDraw(canvas)
    }

    /**
     * Neither preset calls requestLayout, so new sizes apply from the next measure pass.
     */
    fun applyLargeSizes() {
        childSize = dpToPx(context, 130f)
        innerRingSize = dpToPx(context, 140f)
        outerRingSize = dpToPx(context, 154f)
    }

    fun applyDefaultSizes() {
        childSize = dpToPx(context, 80f)
        innerRingSize = dpToPx(context, 86f)
        outerRingSize = dpToPx(context, 96f)
    }

    /**
     * Converts using display density and truncates the result. At density 2.0, 96dp gives 192 px,
     * so the outer circle's radius is 96 px.
     */
    fun dpToPx(context: Context, dp: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
}
