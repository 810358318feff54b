/*
 * RecyclerView that, on each touch event it dispatches, stops the nearest enclosing ViewPager from
 * intercepting, so drags inside the list stay with the list.
 */
package com.bilibili.bangumi.ui.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewParent

class FixedRecyclerView : RecyclerView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // walk up to the direct child of the enclosing ViewPager and keep the pager from intercepting
        var viewParent: ViewParent? = this
        while (viewParent?.parent !is ViewPager) {
            viewParent = viewParent?.parent
            // With no ViewPager ancestor, the walk runs out at null and no request is made.
            if (viewParent == null) {
                break
            }
        }
        viewParent?.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }
}
