/*
 * A RecyclerView that lets only the down event go through normal interception and intercepts every
 * later event itself.
 */
package com.bilibili.bangumi.ui.page.index

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent

class InterceptRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {


    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return when (ev?.action) {
            // Down still reaches super so scrolling starts from the correct point; any other or
            // null action is claimed.
            MotionEvent.ACTION_DOWN -> super.onInterceptTouchEvent(ev)
            else -> true
        }

    }
}
