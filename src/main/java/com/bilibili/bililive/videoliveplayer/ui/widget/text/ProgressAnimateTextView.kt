package com.bilibili.bililive.videoliveplayer.ui.widget.text

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.support.annotation.ColorInt
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.TextView

/**
 * A button or badge: its text on a rounded background of one colour, over which a progress bar of
 * another colour shrinks: after a click (the time left to send again as a combo) or over a
 * countdown (a lottery's time left).
 */
class ProgressAnimateTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(64, 255, 255, 255) }
    private val rect = RectF()
    private var progress = 0f
    private var animator: ValueAnimator? = null

    init {
        backgroundPaint.color = Color.TRANSPARENT
        setWillNotDraw(false)
    }

    fun setBackGroundColor(@ColorInt color: Int) {
        backgroundPaint.color = color
        invalidate()
    }

    fun setProgressColor(@ColorInt color: Int) {
        progressPaint.color = color
        invalidate()
    }

    /** The progress runs from full to empty over CLICK_DURATION_MS. */
    fun startClickAnimation() {
        runProgress(1f, CLICK_DURATION_MS, null)
    }

    /** A countdown of total seconds with remaining left: the bar shrinks from remaining/total to empty. */
    fun startProgressAnimation(remaining: Int, total: Int, listener: Animator.AnimatorListener?) {
        val start = if (total > 0) remaining.coerceIn(0, total).toFloat() / total else 0f
        runProgress(start, remaining.coerceAtLeast(0) * 1000L, listener)
    }

    private fun runProgress(start: Float, durationMs: Long, listener: Animator.AnimatorListener?) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(start, 0f).apply {
            duration = durationMs
            interpolator = LinearInterpolator()
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            listener?.let { addListener(it) }
            start()
        }
    }

    /** Stops the progress without telling its listener. */
    fun releaseAnimation() {
        animator?.removeAllListeners()
        stopAnimation()
    }

    fun stopAnimation() {
        animator?.cancel()
        animator = null
        progress = 0f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint)
        if (progress > 0f) {
            rect.set(0f, 0f, width * progress, height.toFloat())
            canvas.drawRoundRect(rect, radius, radius, progressPaint)
        }
        super.onDraw(canvas)
    }

    override fun onDetachedFromWindow() {
        stopAnimation()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val CLICK_DURATION_MS = 3000L
    }
}
