package com.bilibili.bangumi.ui.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

class ScrollLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    /**
     * Starts false, so vertical scrolling is off until setScrollEnabled(true) is called.
     */
    private var scrollEnabled = false

    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }

    // Only allowed while scrolling is enabled.
    override fun canScrollVertically(): Boolean {
        return scrollEnabled && super.canScrollVertically()
    }
}
