/*
 * Frame layout that clips its children to a rounded rectangle. It reads no attributes, so corners
 * stay square until rounder is set in code. Each draw rebuilds the clip path from the current
 * size.
 */
package com.bilibili.bplus.followingcard.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.FrameLayout

class ClipViewGroup : FrameLayout {
    var rounder: Float = 0f
        set(value) {
            field = value
            invalidate()
        }
    private val clipPath: Path


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        clipPath = Path()
    }

    /**
     * The path is rebuilt from width and height on every draw, so a size change takes effect at
     * once.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        clipPath.reset()
        clipPath.moveTo(rounder, 0f)
        clipPath.lineTo(width - rounder, 0f)
        // Corners are quadratic curves whose control point is the box corner, for example (width,
        // 0) for the top right.
        clipPath.quadTo(width.toFloat(), 0f, width.toFloat(), rounder)
        clipPath.lineTo(width.toFloat(), height - rounder)
        clipPath.quadTo(width.toFloat(), height.toFloat(), width - rounder, height.toFloat())
        clipPath.lineTo(rounder, height.toFloat())
        clipPath.quadTo(0f, height.toFloat(), 0f, height - rounder)
        clipPath.lineTo(0f, rounder)
        clipPath.quadTo(0f, 0f, rounder, 0f)
        clipPath.close()
        // Save and restore confine the clip to the children, so the canvas state after this call
        // matches the state before it.
        canvas?.save()
        canvas?.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas?.restore()
    }
}
