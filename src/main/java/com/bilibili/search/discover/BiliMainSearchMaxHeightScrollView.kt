/*
 * A nested scroll view whose height is capped by android:maxHeight from XML. The constructors that
 * take attributes read the cap once. onMeasure then turns it into an AT_MOST height spec, so
 * shorter content wraps and longer content scrolls within the cap.
 */
package com.bilibili.search.discover

import android.content.Context
import android.content.res.TypedArray
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.View

class BiliMainSearchMaxHeightScrollView : NestedScrollView {
    private val maxHeightAttrs = intArrayOf(android.R.attr.maxHeight)
    /**
     * -1 means no cap; it stays -1 when the view is built from code or the attribute is absent.
     */
    private var maxHeight = -1

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readMaxHeight(context, attrs!!)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readMaxHeight(context, attrs!!)
    }

    private fun readMaxHeight(context: Context, attrs: AttributeSet) {
        val a: TypedArray = context.obtainStyledAttributes(attrs, maxHeightAttrs)
        maxHeight = a.getDimensionPixelSize(0, maxHeight)
        a.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (maxHeight >= 0)
            // The incoming height spec is replaced, not combined: with maxHeight 300px and a
            // parent offering exactly 800px, the view still measures at most 300px.
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST))
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
