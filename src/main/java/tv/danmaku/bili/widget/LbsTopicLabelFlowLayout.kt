/*
 * Lays out the children in one horizontal row. When the row overflows, children wider than their
 * weighted share are shrunk to it. onMeasure fills childsRectList with each child's left and right
 * edges, and onLayout reads that list, so layout relies on the last measure. onFinishInflate
 * records the inflated widths so that applyChildWidths can restore them after shrinking has
 * overwritten lp.width.
 */
package tv.danmaku.bili.widget

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.LinearLayout

class LbsTopicLabelFlowLayout : LinearLayout {
    /**
     * The tallest visible child's height including its top and bottom margins, recomputed on every
     * measure.
     */
    var lineHight = 0
    /**
     * Indexed by child position. A Point holds left in x and right in y, relative to the padding
     * edge, or null for a GONE child.
     */
    val childsRectList: ArrayList<Point?> = ArrayList()
    /**
     * Inflated layout widths in child order; these may be the MATCH_PARENT or WRAP_CONTENT
     * constants as well as pixel sizes.
     */
    val childWidthList: ArrayList<Int> = ArrayList()
    val rect = Rect()

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context?, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    )

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val layoutParams = child.getLayoutParams() as MarginLayoutParams
            childWidthList.add(layoutParams.width)
        }
    }

    /**
     * Puts back each child's inflated width and requests layout. It does nothing with no children
     * or no recorded widths, and throws when the child count differs from the recorded list.
     */
    fun applyChildWidths() {
        if (childCount == 0 || childWidthList.size == 0) {
            return
        }
        if (childWidthList.size != childCount) {
            throw IllegalStateException("暂时不支持添加view")
        }
        for (i in 0 until childWidthList.size) {
            val child = getChildAt(i)
            if (child != null) {
                child.getLayoutParams().width = childWidthList.get(i)
                child.requestLayout()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        childsRectList.clear()
        var totalWidth = 0
        lineHight = 0
        // super.onMeasure runs first so that measuredWidth is set before the overflow check.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility != GONE) {
                val layoutParams = child.getLayoutParams() as MarginLayoutParams
                // As the first child, margins 4 and 6 with width 50 give left 4, right 54 and
                // totalWidth 60.
                val left = totalWidth + layoutParams.leftMargin
                totalWidth += (layoutParams.leftMargin + layoutParams.rightMargin + child.measuredWidth)

                val right = totalWidth - layoutParams.rightMargin
                val margin = layoutParams.topMargin + layoutParams.bottomMargin
                val height = child.measuredHeight + margin

                lineHight = if (height > lineHight) height else lineHight
                val rect = Point(left, right)
                childsRectList.add(i, rect)
            } else {
                childsRectList.add(i, null)
            }
        }

        // Overflow pass. Each visible child is capped at its weight's share of the width inside
        // the padding left after margins. For example, width 300, no padding, margins 20 and
        // weights 1 and 1 give each child at most 140.
        val availableWidth = measuredWidth - paddingLeft - paddingRight
        if (totalWidth > availableWidth) {
            var totalWeight = 0f
            var totalMargin = 0f
            childsRectList.clear()
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child.visibility != GONE) {
                    // Children must carry LinearLayout.LayoutParams here because the weight is
                    // read; GONE children add neither weight nor margin.
                    val layoutParams = child.layoutParams as LayoutParams
                    totalWeight += layoutParams.weight
                    totalMargin = totalMargin + layoutParams.leftMargin + layoutParams.rightMargin
                }
            }

            totalWidth = 0
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child.visibility == GONE) {
                    childsRectList.add(i, null)
                    continue
                }
                val lp = child.layoutParams as LayoutParams
                val weightedWidth = ((availableWidth - totalMargin) * lp.weight / totalWeight).toInt()
                var childWidth = weightedWidth
                // A child narrower than its share keeps its measured width. With a share of 140,
                // measured 100 stays 100 and measured 180 becomes 140.
                if (child.measuredWidth < childWidth) {
                    childWidth = child.measuredWidth
                }
                val left = totalWidth + lp.leftMargin
                totalWidth += (childWidth + lp.leftMargin + lp.rightMargin)
                val right = totalWidth - lp.rightMargin
                val rect = Point(left, right)
                // Only shrunken children get a fixed lp.width, and it stays until applyChildWidths
                // restores it.
                if (child.measuredWidth > weightedWidth) {
                    lp.width = right - left
                }
                childsRectList.add(i, rect)
            }
            // Measures the shrunken children again at their new lp.width.
            measureChildren(widthMeasureSpec, heightMeasureSpec)
            // The children were measured again at their new widths, so lineHight is taken again.
            lineHight = 0
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child.visibility != GONE) {
                    val layoutParams = child.layoutParams as MarginLayoutParams
                    val height = child.measuredHeight + layoutParams.topMargin + layoutParams.bottomMargin
                    lineHight = if (height > lineHight) height else lineHight
                }
            }
        }

        super.setMeasuredDimension(
            measuredWidth,
            lineHight + paddingBottom + paddingTop
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var i = 0
        // i tracks the child for each entry, so the list must match the child order from the last
        // measure.
        for (point in childsRectList) {
            val child = getChildAt(i)
            val lp = child.layoutParams as MarginLayoutParams
            if (point != null) {
                // Vertical bounds run from the child's top margin for its measured height, then
                // everything is shifted by the padding.
                rect.set(point.x, lp.topMargin, point.y, lp.topMargin + child.measuredHeight)
                rect.offset(paddingLeft, paddingTop)
                child.layout(rect.left, rect.top, rect.right, rect.bottom)
            }
            ++i
        }
    }
}
