/*
 * Draws a ScrollView into a bitmap on a white background. The bitmap is as wide as the view and as
 * tall as its children's measured heights plus vertical padding.
 */
package com.bilibili.music.app.base.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.widget.ScrollView

object ScrollViewCapture {
    // 需要完成截屏的scrollview
    fun capture(view: ScrollView): Bitmap {

        var h = 0
        val childCount = view.childCount
        for (i in 0..childCount - 1) {
            h += view.getChildAt(i).measuredHeight
        }
        // For example, one child measured at 1200 with padding of 16 at top and bottom gives a
        // bitmap 1232 pixels high. createBitmap throws if the width or this height is 0.
        h += view.paddingTop + view.paddingBottom

        val bitmap = Bitmap.createBitmap(
                view.width,
                h,
                Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)

        val paint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true
        }
        view.draw(canvas)

        return bitmap
    }
}
