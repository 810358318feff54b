/*
 * Adapts a platform HTTP auth handler to HttpAuthCallback, so cancelling the callback cancels the
 * pending authentication.
 */
package com.bilibili.app.comm.hybrid

import android.webkit.HttpAuthHandler

import com.bilibili.app.comm.bh.interfaces.HttpAuthCallback

internal class HttpAuthCallbackAdapter(private val handler: HttpAuthHandler) : HttpAuthCallback {

    override fun cancel() {
        handler.cancel()
    }
}
