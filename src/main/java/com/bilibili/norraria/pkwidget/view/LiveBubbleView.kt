/*
 * Draws a text bubble with a downward arrow behind its own text, filling both shapes with one
 * horizontal two-color gradient. init sets the arrow size, corner radius, text style and padding.
 * onDraw paints the background before the text. startCountdown hides the bubble once its
 * controller reports zero.
 */
package com.bilibili.norraria.pkwidget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import com.bilibili.base.BiliContext
import app.player.DensityUtils2
import app.player.ResourceIds5
import com.bilibili.norraria.pkwidget.widget.LiveCountDownController

/**
 * 直播入口气泡样式提示
 *
 */
class LiveBubbleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * Created lazily on the first startCountdown and reused by later calls.
     */
    private var countdownTimer: LiveCountDownController? = null

    companion object

    /**
     * 用来绘制文本气泡
     */
    private val paint: Paint = Paint()

    /**
     * 文本区域
     */
    private val rect: RectF = RectF()
    /**
     * 箭头的大小
     */
    private var arrowSize: Float = 0f
    /**
     * 圆角度数
     */
    private var cornerRadius: Float = 0f

    init {
        init()
    }

    /**
     * 初始化
     */
    private fun init() {
        paint.run {
            isAntiAlias = true
        }
        // Arrow size and corner radius are stored in pixels, converted from dp here.
        arrowSize = DensityUtils2.dp2px(context, 4f).toFloat()
        cornerRadius = DensityUtils2.dp2px(context, 14f).toFloat()
        // setTextSize(float) takes scaled-pixel units, so this is 11sp.
        textSize = 11f
        setTextColor(ContextCompat.getColor(BiliContext.application()!!, ResourceIds5.ColorIds.white))
        val paddingVertical = DensityUtils2.dp2px(BiliContext.application()!!, 8f)
        val paddingHorizontal = DensityUtils2.dp2px(BiliContext.application()!!, 10f)
        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
        gravity = Gravity.CENTER
    }

    /**
     * Initialized after the init block, but only onDraw reads it.
     */
    private var gradientColors: IntArray = intArrayOf(ContextCompat.getColor(BiliContext.application()!!, ResourceIds5.ColorIds.widget_pk_battle_bubble_start_color),
            ContextCompat.getColor(BiliContext.application()!!, ResourceIds5.ColorIds.widget_pk_battle_bubble_end_color))

    override fun onDraw(canvas: Canvas) {
        // The triangle's tip sits at bottom centre: with width 100 and arrowSize 8 its points are
        // (50,h), (58,h-8) and (42,h-8). The fill closes the path without an explicit close().
        val path = Path().apply {
            moveTo(measuredWidth / 2f, measuredHeight.toFloat())
            rLineTo(arrowSize, -arrowSize)
            rLineTo(-arrowSize * 2, 0f)
        }
        // One shader spans the full width, so the triangle and rectangle share a continuous
        // gradient.
        val shader = LinearGradient(0f, 0f, measuredWidth.toFloat(), 0f, gradientColors, null,
                Shader.TileMode.CLAMP)
        paint.shader = shader
        canvas.drawPath(path, paint)
        // The rectangle is inset by arrowSize at top and bottom; the triangle overlaps its bottom
        // edge, so the two shapes join.
        rect.set(0f, arrowSize, measuredWidth.toFloat(), measuredHeight.toFloat() - arrowSize)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        // Drawn last so the text sits over the bubble.
        super.onDraw(canvas)
    }

    /**
     * 倒计时结束后隐藏气泡
     */
    fun startCountdown() {
        if (countdownTimer == null) {
            countdownTimer = LiveCountDownController()
        }
        // Only a callback value of 0 hides the view; other values leave it unchanged.
        countdownTimer?.start(3, object : LiveCountDownController.CountDownCallBack {

            override fun onCountDown(countdown: Int) {
                if (countdown == 0) {
                    setVisibility(View.GONE)
                }
            }
        })
    }

}
