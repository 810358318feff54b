/*
 * Draws two layers over the full bounds: a vertical gradient that is transparent down to 66% of
 * the height and reaches 23%-alpha black at 81%, then a solid black overlay. bottomAlpha fades the
 * gradient layer and topAlpha fades the overlay, and the value from setAlpha multiplies both.
 * Setting any of them invalidates the drawable, so draw rebuilds the shader at the current height.
 */
package app.player

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Shader
import android.graphics.drawable.Drawable

class GradientMaskDrawable : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var baseAlpha = 255

    /**
     * The end color's alpha is 255 * 0.23 = 58.65, which truncates to 58.
     */
    private val colors = intArrayOf(
        Color.parseColor("#00000000"),
        Color.argb((255 * 0.23).toInt(), 0, 0, 0)
    )
    private val stops = floatArrayOf(0.66f, 0.81f) // 颜色停止点

    private lateinit var multiGradient: LinearGradient

    /**
     * Scaled by the drawable's alpha (255 unless setAlpha) when drawn, so 0.5 gives alpha 127.
     */
    var topAlpha: Float = 0f
        set(value) {
            field = value
            invalidateSelf()
        }

    /**
     * Sets the opacity of the gradient layer and is scaled the same way as topAlpha.
     */
    var bottomAlpha: Float = 0f
        set(value) {
            field = value
            invalidateSelf()
        }

    private val overlayPaint = android.graphics.Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
    }

    override fun draw(canvas: Canvas) {
        // The shader is rebuilt on every draw from bounds.height(), so it follows size changes.
        // With CLAMP, everything below 81% keeps the end color.
        multiGradient = LinearGradient(
            0f, 0f, 0f, bounds.height().toFloat(),
            colors, stops, Shader.TileMode.CLAMP
        )
        paint.shader = multiGradient
        // Both alphas default to 0, so nothing shows until bottomAlpha or topAlpha is set.
        paint.alpha = (baseAlpha * bottomAlpha).toInt()
        canvas.drawRect(0f, 0f, bounds.width().toFloat(), bounds.height().toFloat(), paint)

        // The overlay is drawn second, so it darkens the gradient layer beneath it as well.
        overlayPaint.alpha = (baseAlpha * topAlpha).toInt()
        canvas.drawRect(
            0f, 0f, bounds.width().toFloat(),
            bounds.height().toFloat(), overlayPaint
        )
    }

    override fun setAlpha(alpha: Int) {
        baseAlpha = alpha
        invalidateSelf()
    }

    /**
     * The filter is applied only to the gradient paint; overlayPaint keeps no filter.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
