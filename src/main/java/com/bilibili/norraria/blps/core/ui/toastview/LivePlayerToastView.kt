package com.bilibili.norraria.blps.core.ui.toastview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/**
 * The player's toast column: the toasts that the player shows (text, action, result and detailed
 * toasts), stacked from the bottom, through a ToastQueueAdapter that expires and queues them.
 */
class LivePlayerToastView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle) {

    private val toastAdapter = ToastQueueAdapter(Handler(Looper.getMainLooper()))

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false).apply { stackFromEnd = true }
        adapter = toastAdapter
    }

    fun showToast(toast: LivePlayerToast) {
        toastAdapter.addToast(toast)
    }
}
