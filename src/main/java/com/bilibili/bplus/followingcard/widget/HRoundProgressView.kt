/*
 * Draws a horizontal progress bar as a filled rounded rectangle whose length is a fraction of the
 * view width. The progress, color, colorId and radius setters each schedule a redraw. onDraw packs
 * the four corner radii into radii and draws a plain rounded rectangle when all corners are equal,
 * otherwise a Path with a radius per corner. In tint, colorId wins over color unless it is -1;
 * outside tint, whichever color setter ran last sets the paint.
 */
package com.bilibili.bplus.followingcard.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import app.player.ThemeUtils
import com.bilibili.magicasakura.widgets.TintView

class HRoundProgressView : TintView {
    private var rect = RectF()
    private val paint = Paint()

    /**
     * Used as a fraction of width without clamping: 0.25 on a 200px view fills 50px.
     */
    var progress: Float = 0f
        set(value) {
            field = value
            postInvalidate()
        }
        get() = field

    var color: Int = Color.BLACK
        set(value){
            field = value
            paint.color = field
            postInvalidate()
        }
        get() = field

    /**
     * -1 means unset: the setter then leaves the paint alone, and tint falls back to color.
     */
    var colorId : Int =-1
        set(value) {
            field = value
            if (field!=-1) {
                paint.color =ThemeUtils.getColorById(context,value)
                postInvalidate()
            }
        }
        get() = field

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Overwrites all four corners. Its default of 4f never reaches them unless the setter runs, so
     * the corners start at 0.
     */
    var radius :Float = 4f
        set(value) {
            field = value
            leftTopRadius = field
            leftBottomRadius = field
            rightTopRadius = field
            rightBottomRadius = field
            postInvalidate()
        }
        get() = field
    /**
     * Changing a single corner does not redraw; the new value is used on the next draw.
     */
    var leftTopRadius = 0f
    var leftBottomRadius = 0f
    var rightTopRadius: Float = 0f
    var rightBottomRadius: Float = 0f

    private var gravityLeft = true

    /**
     * Does not invalidate; the new direction shows on the next draw.
     */
    fun setGravityLeft(gravityLeft: Boolean) {
        this.gravityLeft = gravityLeft
    }

    var showPath : Path = Path()

    /**
     * Path.addRoundRect expects x,y radius pairs in the order top-left, top-right, bottom-right,
     * bottom-left.
     */
    val radii = FloatArray(8)
    init {
        paint.isAntiAlias = true
        paint.color = color
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        radii[0]= leftTopRadius
        radii[1] = leftTopRadius
        radii[2] = rightTopRadius
        radii[3] = rightTopRadius
        radii[4] = rightBottomRadius
        radii[5] = rightBottomRadius
        radii[6] = leftBottomRadius
        radii[7] = leftBottomRadius

        if (gravityLeft) {//从左到右的进度
            // Width 200 with progress 0.3 fills 0 to 60 from the left, or 140 to 200 from the
            // right.
            rect.set(0f, 0f, (width * progress), height.toFloat())
        } else {//从右到左的进度
            rect.set(width * (1 - progress), 0f, width.toFloat(), height.toFloat())
        }
        // All four corners equal allows a single radius call instead of building a path.
        if (leftTopRadius == rightTopRadius
                && rightTopRadius == rightBottomRadius
                && rightBottomRadius == leftBottomRadius
                && leftBottomRadius == leftTopRadius) {
            canvas?.drawRoundRect(rect, leftTopRadius, leftTopRadius, paint)
        } else {
            // Reset first so the previous frame's rectangle is not added to the path a second
            // time.
            showPath.reset()
            showPath.addRoundRect(rect, radii, Path.Direction.CW)
            canvas?.drawPath(showPath, paint)
        }
    }

    /**
     * Looks colorId up through ThemeUtils again so the themed color is refreshed; without colorId
     * the plain color is restored.
     */
    override fun tint() {
        if(colorId!= -1) {
            paint.color =ThemeUtils.getColorById(context,colorId)
        } else {
            paint.color = color
        }
        postInvalidate()
    }
}
