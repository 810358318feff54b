/*
 * A RelativeLayout used as the VIP purchase panel. Every constructor inflates the inner pay layout
 * into this view, so the children exist as soon as the view is built. Window visibility changes
 * are passed to one optional WindowVisibilityListener, which VipEmoticonPackageView uses to
 * recheck VIP state whenever the panel becomes visible.
 */
package com.bilibili.app.comm.emoticon.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import app.player.AppResourceIds

class VipBuyLayout : RelativeLayout {
    private var listener: WindowVisibilityListener? = null

    constructor(context: Context) : super(context) {
        inflateContent()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateContent()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflateContent()
    }

    private fun inflateContent() {
        // Passing this as the root attaches the inflated children directly to this layout.
        inflate(context, AppResourceIds.layout.emoticon_layout_vip_emoticon_pay_inner, this)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        listener?.onVisibilityChanged(visibility)
    }

    fun setWindowVisibilityListener(listener: WindowVisibilityListener) {
        this.listener = listener
    }
}
