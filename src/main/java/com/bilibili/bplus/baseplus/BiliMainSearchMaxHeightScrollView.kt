/*
 * Caps the measured height of a NestedScrollView at a pixel size read from the platform maxHeight
 * attribute. The constructors that take attributes call readAttributes to store that size, and
 * onMeasure then measures with it in place of the parent's height limit. Without the attribute the
 * field stays -1 and measuring is unchanged.
 */
package com.bilibili.bplus.baseplus

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.View

/**
 * An extension to {@link NestedScrollView} that supports a maxHeight attribute.
 */
class BiliMainSearchMaxHeightScrollView : NestedScrollView {
    /**
     * Size in pixels; -1 means no cap, and onMeasure treats any negative value the same way.
     */
    private var maxHeight = -1
    private val maxHeightAttrs = intArrayOf(android.R.attr.maxHeight)

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(context, attrs!!)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        readAttributes(context, attrs!!)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, maxHeightAttrs)
        maxHeight = a.getDimensionPixelSize(0, maxHeight)
        a.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (maxHeight >= 0) {
            val maxHeightSpec =
                    View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
            // The parent's height spec is dropped, even an EXACTLY one: maxHeight 300 under an
            // exact 500 still measures as AT_MOST 300.
            super.onMeasure(widthMeasureSpec, maxHeightSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
