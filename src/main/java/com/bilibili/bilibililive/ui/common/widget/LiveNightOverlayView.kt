/*
 * Draws an image through the StaticImageView base and, in night mode, paints a filled circle over
 * it in the black_alpha30 colour to darken it.
 */
package com.bilibili.bilibililive.ui.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.util.AttributeSet

import app.player.ResourceIds3
import app.player.ThemeManager

import com.bilibili.lib.image.drawee.StaticImageView

class LiveNightOverlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : StaticImageView(context, attrs, defStyleAttr) {

    val paint = Paint()

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (ThemeManager.isNightMode() && canvas != null) {
            paint.color = ContextCompat.getColor(context, ResourceIds3.ColorRes2.black_alpha30)
            // The circle is centred in the view, with a radius of half the measured width. A
            // 100x100 view gets centre (50,50) and radius 50, which covers the circle inscribed in
            // the image.
            canvas.drawCircle(
                (measuredWidth / 2).toFloat(), (measuredHeight / 2).toFloat(), (measuredWidth / 2).toFloat(), paint
            )
        }
    }
}
