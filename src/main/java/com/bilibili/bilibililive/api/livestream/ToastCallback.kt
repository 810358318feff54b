package com.bilibili.bilibililive.api.livestream

import android.text.TextUtils
import app.R
import app.player.ResourceToastMessage
import app.player.SingleLiveEvent
import app.player.TextToastMessage
import app.player.ToastMessage
import com.bilibili.okretro.ApiCallback

/**
 * A live API callback whose failure is told as a toast through the page's message event: the
 * server's message when it has one, else that the network failed.
 */
abstract class ToastCallback<T>(private val toastMessage: SingleLiveEvent<ToastMessage>) : ApiCallback<T>() {

    override fun onError(t: Throwable?) {
        onFailure(t)
    }

    open fun onFailure(e: Throwable?) {
        val message = e?.message
        toastMessage.value = if (!TextUtils.isEmpty(message)) TextToastMessage(message!!) else ResourceToastMessage(R.string.tip_no_network)
    }
}
