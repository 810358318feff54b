/*
 * FrameLayout that passes each visibility change it gets on to an optional listener, after the
 * framework has handled it; the public property only wraps the private field.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.lottery.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class LiveVisibilitySenseFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var listener: OnVisibilityChangedListener? = null
    var onVisibilityChangedListener: OnVisibilityChangedListener?
        get() = listener
        set(listener) {
            this.listener = listener
        }

    interface OnVisibilityChangedListener {
        fun onVisibilityChanged(changedView: View, visibility: Int)
    }

    /**
     * changedView may be this layout or one of its ancestors; with no listener set, only the
     * default handling runs.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (listener != null) {
            listener!!.onVisibilityChanged(changedView, visibility)
        }
    }
}
