/*
 * A FrameLayout that clips its children to a rounded rectangle when cornerRadii holds at least
 * eight values, the x and y radius pairs for the four corners that Path.addRoundRect expects. Each
 * dispatchDraw rebuilds the rectangle from the measured size and the path from the radii, clips,
 * and draws the children. With null or shorter radii, children draw without clipping.
 */
package com.norraria.norraria.liveweb.ui.fragment

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

class LiveHybridRoundCornerFrame: FrameLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet): super(context, attrs)

    companion object {
        const val LIVE_RADIUS_CORNER_SIZE = 8
    }

    private val clipPath = Path()
    private val clipRect = RectF()
    var cornerRadii: FloatArray? = null

    override fun dispatchDraw(canvas: Canvas) {
        val count = canvas.save()
        getValidRadiiOrNull()?.let { radii ->
            updateClipRect()
            updateClipPath(radii)
            canvas.clipPath(clipPath)
        }
        super.dispatchDraw(canvas)
        // Restoring to the saved count removes the clip once the children have drawn.
        canvas.restoreToCount(count)
    }

    private fun getValidRadiiOrNull(): FloatArray? {
        val radii = cornerRadii
        if (radii == null || radii.size < LIVE_RADIUS_CORNER_SIZE) {
            return null
        }
        return radii
    }

    private fun updateClipRect() {
        clipRect.set(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
    }

    private fun updateClipPath(radii:FloatArray) {
        clipPath.reset()
        clipPath.addRoundRect(clipRect, radii, Path.Direction.CW)
    }

}
