/*
 * Draws a row of copies of an arrow bitmap, with their left edges 80 px apart, and slides them
 * left in a loop to look like a moving belt. The bitmap is decoded once at construction.
 * startAnimation runs an endless 300 ms animator that moves offset from 0 to -80. Each cycle
 * shifts the arrows by exactly one spacing, so the loop shows no seam. stopAnimation, also called
 * on detach, cancels it.
 */
package com.bilibili.norraria.pkwidget.view.terminatetask

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import app.player.LogTagProvider
import app.player.ResourceIds5

class LiveConveyorBeltView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr), LogTagProvider {
    private lateinit var arrowBitmap: Bitmap
    private var bitmapWidth= 0
    /**
     * This is both the gap between arrows and the distance they move in one animation cycle.
     */
    private val speed = 80f
    private var offset = 0F
    private var animator: ValueAnimator? = null

    init {
        loadArrowBitmap()
    }

    override fun getLogTag() = "LiveConveyorBeltView"

    private fun loadArrowBitmap() {
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        options.inJustDecodeBounds = false
        arrowBitmap = BitmapFactory.decodeResource(context.resources, ResourceIds5.DrawableIds.bili_live_ic_terminal_win_arrow, options)

        bitmapWidth = arrowBitmap.width
    }

    override fun onDraw(canvas: Canvas?) {
        // For a width of 200, step is 2.5 and offsetCount is 3. The inclusive loop then draws 4
        // arrows at offset, +80, +160 and +240, and the extra arrow fills the right edge as offset
        // moves toward -80.
        val step = measuredWidth.toFloat() / speed
        val offsetCount = step.toInt() + 1

        var x = offset
        for (index in 0..offsetCount) {
            canvas?.drawBitmap(arrowBitmap, x, 0F, null)
            x += speed
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        stopAnimation()
    }

    fun startAnimation() {
        // The animator is created only once and kept, so later calls reuse it.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                interpolator = LinearInterpolator()
                repeatCount = ValueAnimator.INFINITE
                duration = 300
                addUpdateListener {
                    var value = 0F
                    // If the animated value is not a Float, value stays 0 and the arrows are drawn
                    // at rest.
                    if (it.animatedValue is Float) {
                        value = it.animatedValue as Float
                    }
                    // For example, a value of 0.5 gives an offset of -40, halfway to the next
                    // arrow's position.
                    offset = -value * speed

                    invalidate()
                }
            }
        }

        animator?.start()
    }

    fun stopAnimation() {
        // The animator is only cancelled, never released, so startAnimation can start it again.
        if (animator != null && animator!!.isRunning) {
            animator?.cancel()
        }
    }
}
