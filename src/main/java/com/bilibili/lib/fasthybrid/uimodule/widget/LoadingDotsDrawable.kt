/*
 * Draws three dots whose shades rotate among them, paced by a ValueAnimator that counts from 0 to
 * 3 once a second and repeats forever. Each update stores the count and calls invalidateSelf, and
 * draw picks the shade pattern from that count. The animator starts in init and is cancelled once
 * the given view is detached, and start and stop drive that same animator.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.LinearInterpolator
import com.bilibili.lib.fasthybrid.utils.dpToPx
import com.bilibili.lib.fasthybrid.utils.onDetached

class LoadingDotsDrawable(private val view: View) : Drawable(), ValueAnimator.AnimatorUpdateListener, Animatable {


    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The latest animated value, written only by onAnimationUpdate and read by draw.
     */
    private var frame = 0
    private val animator: ValueAnimator

    /**
     * The three shades handed between the dots as frame changes.
     */
    private val solidColor = Color.parseColor("#cccccc")
    private val midColor = Color.parseColor("#b2cccccc")
    private val faintColor = Color.parseColor("#66cccccc")

    init {
        // Animates a plain integer: with linear interpolation over 1000 ms, each value from 0 to 2
        // holds for about a third of the cycle.
        animator = ValueAnimator.ofInt(0, 3).apply {
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            interpolator = LinearInterpolator()
        }
        paint.style = Paint.Style.FILL_AND_STROKE
        // The bounds fit the dots exactly: 3 dp radius circles centred at 3, 15 and 27 dp span 0
        // to 30 dp across and 0 to 6 dp down.
        setBounds(0, 0, 30.dpToPx(view.context), 6.dpToPx(view.context))
        // The listener is attached before start so the first frame already triggers a redraw.
        animator.addUpdateListener(this)
        animator.start()
        // Cancelling on detach stops the animator from invalidating a drawable whose view has left
        // the window.
        view.onDetached { stop() }
    }


    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The cast holds because the animator was built with ofInt.
        frame = animation.animatedValue as Int
        invalidateSelf()
    }

    /**
     * Alpha and color filter are ignored, and the drawable reports TRANSLUCENT because everything
     * outside the dots is left unpainted.
     */
    override fun setAlpha(alpha: Int) {}
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    override fun setColorFilter(colorFilter: ColorFilter?) {}

    /**
     * The solid shade moves one dot to the right on each frame: at frame 0 the dots are solid,
     * mid, faint; at 1 they are faint, solid, mid; at 2 they are mid, faint, solid.
     */
    override fun draw(canvas: Canvas) {
        when (frame) {
            0 -> {
                paint.color = solidColor
                // Positions and radius are converted from dp on every draw, using the view's
                // context.
                canvas.drawCircle(3.dpToPx(view.context).toFloat(), 3.dpToPx(view.context).toFloat(), 3.dpToPx(view.context).toFloat(), paint)
                paint.color = midColor
                canvas.drawCircle(15.dpToPx(view.context).toFloat(), 3.dpToPx(view.context).toFloat(), 3.dpToPx(view.context).toFloat(), paint)
                paint.color = faintColor
                canvas.drawCircle(27.dpToPx(view.context).toFloat(), 3.dpToPx(view.context).toFloat(), 3.dpToPx(view.context).toFloat(), paint)
            }

            1 -> {
                paint.color = faintColor
                canvas.drawCircle(3.dpToPx(view.context).toFloat(), 3.dpToPx(view.context).toFloat(), 3.dpToPx(view.context).toFloat(), paint)
                paint.color = solidColor
                canvas.drawCircle(15.dpToPx(view.context).toFloat(), 3.dpToPx(view.context).toFloat(), 3.dpToPx(view.context).toFloat(), paint)
                paint.color = midColor
                canvas.drawCircle(27.dpToPx(view.context).toFloat(), 3.dpToPx(view.context).toFloat(), 3.dpToPx(view.context).toFloat(), paint)
            }

            2 -> {
                paint.color = midColor
                canvas.drawCircle(3.dpToPx(view.context).toFloat(), 3.dpToPx(view.context).toFloat(), 3.dpToPx(view.context).toFloat(), paint)
                paint.color = faintColor
                canvas.drawCircle(15.dpToPx(view.context).toFloat(), 3.dpToPx(view.context).toFloat(), 3.dpToPx(view.context).toFloat(), paint)
                paint.color = solidColor
                canvas.drawCircle(27.dpToPx(view.context).toFloat(), 3.dpToPx(view.context).toFloat(), 3.dpToPx(view.context).toFloat(), paint)
            }
        }

    }

    override fun isRunning(): Boolean = animator.isRunning
    override fun start() = animator.start()

    /**
     * The update listener stays attached, so a later start() updates the frame and redraws again.
     */
    override fun stop() = animator.cancel()
}
