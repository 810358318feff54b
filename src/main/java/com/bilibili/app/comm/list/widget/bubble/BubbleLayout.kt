/*
 * Draws a bubble-shaped background with an arrow and a shadow behind a frame layout's children,
 * using a BubbleDrawable. The init block reads the styled attributes into
 * BubbleDrawable.LayoutParams and resolves the color resources. It then calls setArrowDirection,
 * which sets the arrow side and the padding. The padding a caller sets is kept as base padding.
 * The arrow room and the shadow room are added on top of it through the superclass setter.
 * onLayout fits the drawable inside the base padding, insets it by the shadow room and rebuilds
 * its path.
 */
package com.bilibili.app.comm.list.widget.bubble

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.support.annotation.ColorRes
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import app.player.ThemeUtils
import app.player.TagsResources
import app.player.TagsResources.BaseTagViewStyleable
import com.bilibili.magicasakura.widgets.TintFrameLayout
import kotlin.math.roundToInt

/**
 * BubbleLayout is a custom layout that supports drawing a stylish bubble with a small arrow on one
 * of its edges.
 */
class BubbleLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : TintFrameLayout(context, attrs, defStyle) {

    /**
     * Shadow room set by setArrowDirection. It is added on top of the current padding and also
     * insets the drawable bounds in onLayout.
     */
    private var extraLeft: Int = 0
    private var extraTop: Int = 0
    private var extraRight: Int = 0
    private var extraBottom: Int = 0

    /**
     * The caller's own padding, without the arrow or shadow room. Only the overridden setPadding
     * changes it, because the internal padding changes go through super.setPadding.
     */
    private var basePaddingLeft: Int = 0
    private var basePaddingTop: Int = 0
    private var basePaddingRight: Int = 0
    private var basePaddingBottom: Int = 0

    var bubbleDrawable: BubbleDrawable
        private set
    /**
     * A third of the shadow size: 12 gives 4.0.
     */
    val shadowPadding: Float
        get() = bubbleDrawable.layoutParams.shadowSize / 3

    /**
     * Read only in the init block, where it still holds its initial 1.
     */
    var arrowOrientation = 1

    /**
     * Color resource ids, where 0 means not set, so applyColorResources leaves that color at the
     * drawable's default.
     */
    @ColorRes
    private var backgroundColorRes = 0
    @ColorRes
    private var strokeColorRes = 0
    @ColorRes
    private var shadowColorRes = 0

    init {
        // The bubble is painted in onDraw, so drawing must stay enabled.
        setWillNotDraw(false)
        // For shadow, the bubble background is draw by Canvas methods.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // The padding present at construction becomes the base padding that all later arrow and
        // shadow padding is built on.
        basePaddingLeft = paddingLeft
        basePaddingTop = paddingTop
        basePaddingRight = paddingRight
        basePaddingBottom = paddingBottom
        val bubbleParams = BubbleDrawable.LayoutParams()
        val array = context.obtainStyledAttributes(attrs, BaseTagViewStyleable.BubbleLayout)
        val n = array.indexCount
        // Only attributes actually set in XML or a style are visited, so absent ones keep the
        // defaults of BubbleDrawable.LayoutParams.
        for (i in 0 until n) {
            val attr = array.getIndex(i)

            if (attr == BaseTagViewStyleable.BubbleLayout_background_color) {
                backgroundColorRes = array.getResourceId(attr,
                    TagsResources.color.daynight_color_background_card)
            } else if (attr == BaseTagViewStyleable.BubbleLayout_stroke_color) {
                strokeColorRes = array.getResourceId(attr,
                    TagsResources.color.daynight_color_background_card)
            } else if (attr == BaseTagViewStyleable.BubbleLayout_stroke_width) {
                bubbleParams.strokeWidth = array.getDimensionPixelSize(attr, 0).toFloat()
            } else if (attr == BaseTagViewStyleable.BubbleLayout_corner_radius) {
                bubbleParams.cornerRadius = array.getDimensionPixelSize(attr, dpToPx(4)).toFloat()
            } else if (attr == BaseTagViewStyleable.BubbleLayout_offset) {
                bubbleParams.arrowOffset = array.getDimensionPixelSize(attr, 0).toFloat()
            } else if (attr == BaseTagViewStyleable.BubbleLayout_arrow_direction) {
                bubbleParams.arrowDirection = array.getInt(attr, 2)
            } else if (attr == BaseTagViewStyleable.BubbleLayout_arrow_width) {
                bubbleParams.arrowWidth = array.getDimensionPixelSize(attr, dpToPx(16)).toFloat()
            } else if (attr == BaseTagViewStyleable.BubbleLayout_arrow_height) {
                bubbleParams.arrowHeight = array.getDimensionPixelSize(attr, dpToPx(16)).toFloat()
            } else if (attr == BaseTagViewStyleable.BubbleLayout_shadow_color) {
                shadowColorRes = array.getResourceId(attr, 0)
            } else if (attr == BaseTagViewStyleable.BubbleLayout_shadow_size) {
                bubbleParams.shadowSize = array.getDimensionPixelSize(attr, 0).toFloat()
            }
        }

        // A TypedArray must be recycled once it has been read. No attribute may be read after
        // this.
        array.recycle()
        bubbleDrawable = BubbleDrawable(bubbleParams.copy())
        applyColorResources()
        // Because arrowOrientation is 1 here, this picks the bottom arrow. It runs after the
        // attributes are read, so the padding it computes uses the final arrow height, stroke
        // width and shadow size.
        if (arrowOrientation == 1) {
            // Arrow on the bottom edge.
            setArrowDirection(4)
        } else {
            // Arrow on the left edge.
            setArrowDirection(1)
        }
    }


    override fun onLayout(
        changed: Boolean, left: Int, top: Int, right: Int, bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)

        // With a width of 200, base padding of 0 and shadow room of 4 per side, the bubble spans x
        // from 4 to 196. The arrow padding is not subtracted, so the arrow is drawn inside the
        // padding that keeps the children away from it.
        bubbleDrawable.layoutParams.drawableBound.setBounds(basePaddingLeft.toFloat(), basePaddingTop.toFloat(),
            (right - left - basePaddingRight).toFloat(), (bottom - top - basePaddingBottom).toFloat())
        bubbleDrawable.layoutParams.drawableBound.inset(extraLeft.toFloat(), extraTop.toFloat(), extraRight.toFloat(),
            extraBottom.toFloat())
        // The path depends on the bounds just set, so it must be rebuilt after every layout.
        bubbleDrawable.updatePath()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawing after super.onDraw and before the children are dispatched keeps the bubble
        // behind the children.
        bubbleDrawable.draw(canvas)
    }

    fun setArrowOffset(offset: Float) {
        // Only stores the value; nothing is invalidated or laid out again here.
        bubbleDrawable.layoutParams.arrowOffset = offset
    }

    fun setArrowDirection(direction: Int) {
        bubbleDrawable.layoutParams.run { arrowDirection = direction }
        // Add the padding, for shadow.
        val extraPadding = shadowPadding.roundToInt()
        // With a shadow size of 12 and a base padding of 0, the shadow room is 4 on the left, top
        // and right. The bottom gets 4 when the arrow is on the bottom, otherwise 12.
        setExtraPadding(Math.max(0, extraPadding - basePaddingLeft),
            Math.max(0, extraPadding - basePaddingLeft),
            Math.max(0, extraPadding - basePaddingLeft),
            Math.max(0,
                (if (direction != 4) extraPadding * 3 else extraPadding)
                        - basePaddingLeft))
        // Add the padding, for arrow: 1 left, 2 top, 3 right, 4 bottom.
        when (direction) {
            // super.setPadding bypasses the override, so the base padding stays as the caller set
            // it. A bottom arrow that is 16px high with a 2px stroke adds 18 to the bottom
            // padding.
            1 -> super.setPadding(
                (basePaddingLeft + bubbleDrawable.layoutParams.arrowHeight + bubbleDrawable.layoutParams.strokeWidth).toInt(),
                basePaddingTop, basePaddingRight, basePaddingBottom)
            2 -> super.setPadding(
                basePaddingLeft,
                (basePaddingTop + bubbleDrawable.layoutParams.arrowHeight + bubbleDrawable.layoutParams.strokeWidth).toInt(),
                basePaddingRight, basePaddingBottom)
            3 -> super.setPadding(basePaddingLeft, basePaddingTop,
                (basePaddingRight + bubbleDrawable.layoutParams.arrowHeight + bubbleDrawable.layoutParams.strokeWidth).toInt(),
                basePaddingBottom)
            4 -> super.setPadding(basePaddingLeft, basePaddingTop,
                basePaddingRight,
                (basePaddingBottom + bubbleDrawable.layoutParams.arrowHeight + bubbleDrawable.layoutParams.strokeWidth).toInt())
            else -> {
            }
        }
        // This must follow the arrow padding. For a direction outside 1..4 the padding is not
        // reset first, so the shadow room is added to whatever padding is current.
        applyExtraPadding()
    }

    private fun applyExtraPadding() {
        // Adds the shadow room to the current padding through the superclass, so the base padding
        // keeps only the caller's values.
        super.setPadding(paddingLeft + extraLeft, paddingTop + extraTop, paddingRight + extraRight,
            paddingBottom + extraBottom)
    }

    private fun applyColorResources() {
        if (backgroundColorRes != 0) {
            bubbleDrawable.layoutParams.backgroundColor = ThemeUtils.getColor(context,
                backgroundColorRes)
        }
        if (strokeColorRes != 0) {
            bubbleDrawable.layoutParams.strokeColor = ThemeUtils.getColor(context,
                strokeColorRes)
        }
        if (shadowColorRes != 0) {
            bubbleDrawable.layoutParams.shadowColor = ThemeUtils.getColor(context,
                shadowColorRes)
        }
    }

    private fun setExtraPadding(left: Int, top: Int, right: Int, bottom: Int) {
        extraLeft = left
        extraTop = top
        extraRight = right
        extraBottom = bottom
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
        // A caller's setPadding replaces the arrow and shadow padding until setArrowDirection is
        // called again.
        basePaddingLeft = left
        basePaddingTop = top
        basePaddingRight = right
        basePaddingBottom = bottom
    }

    private fun dpToPx(dp: Int): Int {
        // Uses the system display metrics, and toInt truncates, so 4dp at a density of 1.5 gives
        // 6.0, which becomes 6.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(),
            Resources.getSystem().displayMetrics).toInt()
    }

    override fun tint() {
        super.tint()
        // Resolves the color resources again each time the tint runs, so they follow the theme
        // that is current at that moment.
        applyColorResources()
    }

    companion object
}
