/*
 * Scrolls a line of text horizontally from the parent's right edge until it leaves on the left,
 * using an ObjectAnimator on the "progress" property. startScroll measures the text, sizes the
 * view to that width, places it at the parent's right edge, sets the text shortly afterwards and
 * runs a linear 0-to-1 animation whose setter moves x. Nothing is drawn until the first progress
 * update. When the scroll ends, the listener gets onComplete; when it is cancelled, the listener
 * gets hideIfNotGuard.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.notice.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.support.annotation.Keep
import android.support.v7.widget.AppCompatTextView
import android.text.Layout
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import app.player.DensityUtils
import tv.danmaku.android.log.BLog

class AutoScrollTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = -1
) : AppCompatTextView(context, attrs, defStyle) {

    private var startX = 0
    private var textWidth = 0
    private var padding = 0
    private var duration = 0L
    /**
     * Set true by the first progress update and cleared on end or cancel, so onDraw keeps the view
     * blank between scrolls.
     */
    private var animating = false

    init {
        initPadding()
    }

    fun initPadding() {
        padding = DensityUtils.dpToPx(context, 10f)
    }

    // Text is only drawn while a scroll is running
    override fun onDraw(canvas: Canvas) {
        if (animating) {
            super.onDraw(canvas)
        }
    }

    // Driven by the "progress" animator: moves from the parent's right edge until the text has left on the left
    @Keep
    fun setProgress(progress: Float) {
        animating = true
        // Example with parent width 1000 and textWidth 300: progress 0 gives x 1000, 0.5 gives
        // 350, and 1 gives -300, where the text's right edge sits at 0.
        x = startX - (startX + textWidth) * progress
    }

    fun setAnimDuration(animDuration: Long) {
        duration = animDuration
    }

    private var animator: ObjectAnimator? = null
    fun startScroll(text: CharSequence) {
        // Requires a ViewGroup parent; the cast throws if the view is detached or has another kind
        // of parent.
        startX = getParentWidth()
        textWidth = measureTextWidth(text)

        val params = getLayoutParams()
        // The view is made exactly as wide as the measured text, so it stays on one line and the x
        // formula uses the same width.
        params.width = textWidth
        layoutParams = params
        x = startX.toFloat()
        // The text arrives 100 ms later, after the animation has already started.
        postDelayed(object : Runnable {
            override fun run() {
                this@AutoScrollTextView.text = text
            }
        }, 100)
        // A duration of zero falls back to 8000 ms, and that value is stored, so later scrolls
        // reuse it.
        duration = if (duration == 0L) 8000 else duration
        // Cancelling a running scroll fires its onAnimationCancel, so the listener's
        // hideIfNotGuard runs before the new scroll starts.
        animator?.cancel()
        animator = ObjectAnimator.ofFloat(this, "progress", 0f, 1f)
        animator?.duration = duration
        animator?.interpolator = LinearInterpolator()
        animator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                animating = false
                listener?.onComplete()
            }

            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                listener?.hideIfNotGuard()
                animating = false
            }
        })
        animator?.start()
    }

    fun cancelScroll() {
        animator?.cancel()
    }

    private fun getParentWidth(): Int {
        return (parent as ViewGroup).width
    }

    private fun measureTextWidth(text: CharSequence): Int {
        var width = 0
        try {
            width = Layout.getDesiredWidth(text, paint).toInt() + padding
        } catch (e: Exception) {
            BLog.d(e.message)
        }
        // If measuring throws, the width stays 0; otherwise it includes the 10 dp padding.
        return Math.max(width, 0)
    }

    private var listener: CompleteListener? = null

    fun setOnComplete(complete: CompleteListener) {
        this.listener = complete
    }

    interface CompleteListener {
        fun onComplete()
        fun hideIfNotGuard()
    }

    companion object
}
