/*
 * Tinted constraint layout that clips its children to a rounded rectangle. The corner size comes
 * from the radius attribute when attrs are given and can be changed later through rounder, whose
 * setter redraws. dispatchDraw rebuilds the clip path from the current width and height on every
 * draw, so resizing needs no extra handling.
 */
package com.bilibili.bplus.followingcard.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import com.bilibili.bplus.followingcard.FollowingCardR
import com.bilibili.magicasakura.widgets.TintConstraintLayout

class ClipTintConstraintLayout(context: Context, attrs: AttributeSet?, defStyle: Int) : TintConstraintLayout(context, attrs, defStyle) {
    /**
     * Kept as a field and reset on each draw, so no Path is allocated per frame.
     */
    private val clipPath: Path
    var rounder: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        attrs?.let {
            val t = context.obtainStyledAttributes(it, FollowingCardR.styleable.ClipTintConstraintLayout, 0, 0)
            t?.let {
                try {
                    // Falls back to 0, which gives square corners, when the attribute is absent.
                    rounder = t.getDimension(FollowingCardR.styleable.ClipTintConstraintLayout_radius, 0f)
                } finally {
                    // Recycled in finally so the typed array is released even if reading the
                    // dimension throws.
                    t.recycle()
                }
            }
        }
        clipPath = Path()
    }

    override fun dispatchDraw(canvas: Canvas?) {
        clipPath.reset()
        clipPath.moveTo(rounder, 0f)
        clipPath.lineTo(width - rounder, 0f)
        // Each corner is a quadratic curve whose control point is the box corner; with rounder 10
        // on a 100 by 50 view, the top edge runs from x 10 to 90 and then curves to (100, 10).
        clipPath.quadTo(width.toFloat(), 0f, width.toFloat(), rounder)
        clipPath.lineTo(width.toFloat(), height - rounder)
        clipPath.quadTo(width.toFloat(), height.toFloat(), width - rounder, height.toFloat())
        clipPath.lineTo(rounder, height.toFloat())
        clipPath.quadTo(0f, height.toFloat(), 0f, height - rounder)
        clipPath.lineTo(0f, rounder)
        clipPath.quadTo(0f, 0f, rounder, 0f)
        clipPath.close()
        // Saving before the clip and restoring afterwards keeps the clip limited to the children's
        // drawing.
        canvas?.save()
        canvas?.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas?.restore()
    }
}
