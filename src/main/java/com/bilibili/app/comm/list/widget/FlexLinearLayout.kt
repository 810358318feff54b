/*
 * A LinearLayout that, when the goneChildSpaceTooSmall attribute is true, drops children that do
 * not fit the available width from each measure pass. Visible children are measured unconstrained
 * in order, and their widths plus horizontal margins are added up. Each child that pushes the sum
 * past the limit is recorded with its prior visibility and set to GONE. After the parent measure,
 * the recorded visibilities are restored.
 */
package com.bilibili.app.comm.list.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.player.TagsResources

class FlexLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    private val gonedViewMap = LinkedHashMap<View, Int>()

    private var goneChildSpaceTooSmall = false

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            TagsResources.BaseTagViewStyleable.FlexLinearLayout
        )
        goneChildSpaceTooSmall = typedArray.getBoolean(
            TagsResources.BaseTagViewStyleable.FlexLinearLayout_goneChildSpaceTooSmall,
            false
        )
        typedArray.recycle()
    }

    /**
     * Holds the children hidden during the latest measure pass. It is emptied at the start of each
     * onMeasure.
     */
    fun getMGonedViewMap(): Map<View, Int> {
        return gonedViewMap
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        gonedViewMap.clear()
        if (goneChildSpaceTooSmall) {
            // Gives the width limit, e.g. a spec size of 300 with 10 padding on each side gives
            // 280.
            val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
            var childTotalWidth = 0
            for (idx in 0 until childCount) {
                val child = getChildAt(idx)
                if (child.visibility == GONE) continue
                measureChild(
                    child,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                )
                val lp = child.layoutParams as MarginLayoutParams
                childTotalWidth += child.measuredWidth + lp.leftMargin + lp.rightMargin
                // The sum only grows, so every visible child after the first overflow is also
                // hidden. E.g. widths 100, 120 and 90 against 280: the third brings the sum to 310
                // and is hidden.
                if (childTotalWidth > maxWidth) {
                    gonedViewMap[child] = child.visibility
                    // 重新measure
                    measureChild(
                        child,
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY)
                    )
                    child.visibility = GONE
                }
            }
        }
        // Hidden children are GONE here, so LinearLayout gives them no space.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Restore the original visibility of children hidden for this measure pass
        gonedViewMap.forEach {
            it.key.visibility = it.value
        }
    }
}
