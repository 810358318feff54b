/*
 * A FrameLayout that passes every window visibility change to a single optional
 * WindowVisibilityListener, once the framework has handled the change. It has no other behaviour
 * of its own.
 */
package com.bilibili.app.comm.emoticon.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class ListenVisibilityLayout : FrameLayout {
    private var listener: WindowVisibilityListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        listener?.onVisibilityChanged(visibility)
    }

    /**
     * Only one listener is held; setting another one replaces the previous listener.
     */
    fun setWindowVisibilityListener(listener: WindowVisibilityListener) {
        this.listener = listener
    }
}
