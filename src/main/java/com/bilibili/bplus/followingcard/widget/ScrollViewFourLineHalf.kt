/*
 * Caps the height of this scroll view so that a text child shows four full lines plus the top half
 * of the fifth. The visible half line shows that the text continues. During a gesture the view
 * asks its parent not to intercept touches, and it returns false instead of throwing when the
 * superclass dispatch raises an exception.
 */
package com.bilibili.bplus.followingcard.widget

import android.content.Context
import android.graphics.Rect
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView
import app.player.DimensionUtils2

class ScrollViewFourLineHalf : NestedScrollView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?,
            defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val textBounds = Rect()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var height: Int = measuredHeight
        val view = getChildAt(0)
        // Only a TextView child that already has a layout is trimmed; otherwise the superclass
        // height is kept.
        if (view is TextView && view.layout != null) {
            val layout = view.layout
            if (layout.lineCount >= 5) {
                view.layout.getLineBounds(4, textBounds)
                // Line index 4 is the fifth line: top 200 and bottom 240 give 220 plus 12dp in
                // pixels.
                height= textBounds.top+(textBounds.bottom-textBounds.top)/2 + DimensionUtils2.dpToPx(context,12f)
                // The cap can only shrink the view; text shorter than the cap keeps its measured
                // height.
                if (measuredHeight<=height) {
                    height = measuredHeight
                }
            }
        }
        setMeasuredDimension(measuredWidth, height)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN ->
                //如果想要再进入手势的时候进行处理，就在这里，干掉父View处理
                parent?.requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL ->
                //如果想要再进入手势了的时候进行处理，就在这里，迎回父View
                parent?.requestDisallowInterceptTouchEvent(false)

        }
        return try {
            super.dispatchTouchEvent(ev)
        } catch (ex: Exception) {
            false
        }
    }

}
