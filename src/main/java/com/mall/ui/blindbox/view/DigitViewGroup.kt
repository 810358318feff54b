/*
 * Shows a non-negative number as a row of RollingDigitView children, one per decimal place up to
 * the capacity set in XML, plus one overflow view at the end. The constructor builds every child
 * once. setNumber splits the number into digits, scrolls the high places it does not use to 0, and
 * scrolls the rest to their digits. A number with more places than the capacity shows 1 in the
 * overflow view and 9 in every digit view instead.
 */
package com.mall.ui.blindbox.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import app.player.ResourceIds

class DigitViewGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    //digitViews从高位到低位排列，最后一个是个位
    private val digitViews = ArrayList<RollingDigitView>()
    /**
     * The overflow view is created first but added last, so it sits to the right of the units
     * place.
     */
    private val overflowView: RollingDigitView

    private var digitWidth: Float
    private var digitHeight: Float

    private var capacity: Int = 0

    init {
        overflowView = RollingDigitView.createUnitView(context)
        digitWidth = 0.0f
        digitHeight = 0.0f
        val array = context.obtainStyledAttributes(attrs, ResourceIds.StyleableRes.DigitViewGroup)
        try {
            capacity = array.getInt(ResourceIds.StyleableRes.DigitViewGroup_digitCapacity, 0)
            digitWidth = array.getDimension(ResourceIds.StyleableRes.DigitViewGroup_digitWidth, 0f)
            digitHeight = array.getDimension(ResourceIds.StyleableRes.DigitViewGroup_digitHeight, 0f)
        } finally {
            array.recycle()
        }

        // Capacity defaults to 0 when the attribute is missing, so a layout without digitCapacity
        // fails here with an exception.
        if (capacity <= 0) {
            throw IllegalAccessException("digit capacity must be greater than 0")
        }
        setVerticalGravity(Gravity.NO_GRAVITY)
        val lp = LayoutParams(digitWidth.toInt(), digitHeight.toInt())
        for (i in 0 until capacity) {
            val child = RollingDigitView.createDigitView(context)
            addView(child, lp)
            digitViews.add(child)
        }
        addView(overflowView, lp)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)

        val count = childCount
        var measureWidth = 0
        var measureHeight = 0

        measureChildren(widthMeasureSpec, heightMeasureSpec)

        for (i in 0 until count) {
            val childView = getChildAt(i)
            val childWidth = childView.measuredWidth
            val childHeight = childView.measuredHeight
            measureWidth += childWidth
            // This value is overwritten on each pass, so the height taken is that of the last
            // child, the overflow view.
            measureHeight = childHeight
        }

        setMeasuredDimension(if (widthMode == View.MeasureSpec.EXACTLY) widthSize else measureWidth, if (heightMode == View.MeasureSpec.EXACTLY) heightSize else measureHeight)
    }

    fun setNumber(number: Long) {
        if (number < 0)
            return
        val digits = number.digitsOf()
        // Example with capacity 3: 42 gives [4, 2], so the views scroll to 0, 4 and 2 and the
        // overflow view to 0; 1234 has four digits, so the else branch runs.
        if (digits.size <= capacity) {
            overflowView.scrollTo(0)
            val emptyUnit = digitViews.size - digits.size
            for (i in 0 until emptyUnit) {
                digitViews[i].scrollTo(0)
            }

            var index = 0
            for (i in digitViews.size - digits.size until digitViews.size) {
                digitViews[i].scrollTo(digits[index])
                index++
            }
        } else {
            overflowView.scrollTo(1)
            for (foo in digitViews) {
                foo.scrollTo(9)
            }
        }
    }

    private fun Long.digitsOf(): List<Int> {
        val value = toString()
        val list = mutableListOf<Int>()
        // Digits are collected from the end and the list is then reversed, so 305 yields [3, 0,
        // 5], highest place first, as digitViews expects.
        for (i in value.indices.reversed()) {
            list.add(value.substring(i, i + 1).toInt())
        }
        list.reverse()
        return list
    }

    fun setDigitSize(width: Int, height: Int) {
        val count = childCount
        // The new size applies to every child, the overflow view included; layoutParams!! relies
        // on each child already having params, as all children added in init do.
        for (i in 0 until count) {
            getChildAt(i).run {
                layoutParams!!.height = height
                layoutParams!!.width = width
            }
        }
    }

}
