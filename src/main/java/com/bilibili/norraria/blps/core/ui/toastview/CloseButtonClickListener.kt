/*
 * Handles a close click: removes the toast from the adapter, then calls onDismiss on the toast's
 * callback.
 */
package com.bilibili.norraria.blps.core.ui.toastview

import android.view.View

internal class CloseButtonClickListener(
    private val toast: LivePlayerToast?,
    private val adapter: ToastQueueAdapter?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        //清除按钮，避免多次点击
        toast?.let { adapter?.removeToast(it) }
        toast?.callback?.onDismiss()
    }
}
