/*
 * A FlowLayout that, when ColumnRuntime holds entries, positions only the children up to the last
 * view recorded there. Positions come from each child's FlowLayoutParams x and y plus its margins,
 * so those must already be set. Otherwise the parent's layout runs unchanged.
 */
package tv.danmaku.bili.widget

import android.content.Context
import android.util.AttributeSet

class FlowLayoutLinesNoBug : FlowLayout {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context?, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    )

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (ColumnRuntime.size == 0) {
            super.onLayout(changed, l, t, r, b)
            return
        }
        // This is also -1 when the found view is not a child, because indexOfChild returns -1
        // then.
        val end = getMaxLineLastViewIndex()
        if (end == -1) {
            super.onLayout(changed, l, t, r, b)
            return
        }
        // With end 3, children 0 to 3 are laid out, and child 4 and later keep their previous
        // bounds.
        for (i in 0..end) {
            val childView = getChildAt(i)
            val params: FlowLayoutParams = childView.layoutParams as FlowLayoutParams
            val childLeft = params.x + params.leftMargin
            val childTop = params.y + params.topMargin
            val childRight = params.x + params.leftMargin + childView.measuredWidth
            val childBottom = params.y + params.topMargin + childView.measuredHeight
            childView.layout(childLeft, childTop, childRight, childBottom)
        }
    }

    /**
     * Walks ColumnRuntime from its last entry backward, and each entry's views from the end
     * backward. It returns the child index of the first non-null view, skipping null view lists.
     */
    fun getMaxLineLastViewIndex(): Int {
        var i = ColumnRuntime.size - 1
        while (i >= 0) {
            var column = ColumnRuntime.get(i)
            if (column.views != null) {
                var j = column.views.size - 1
                while (j >= 0) {
                    if (column.views.get(j) != null) {
                        return indexOfChild(column.views.get(j))
                    }
                    j--
                }
            }
            i--
        }
        return -1
    }
}
