package com.bilibili.bangumi.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

/**
 * A LinearLayout that can keep touches from its children: while intercepting, a touch goes to the
 * layout itself (a rank pager's side page scrolls into the middle instead of opening an item).
 */
class InterceptControlLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var intercept = false

    fun setInterceptTouchEvent(intercept: Boolean) {
        this.intercept = intercept
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return intercept || super.onInterceptTouchEvent(ev)
    }
}
