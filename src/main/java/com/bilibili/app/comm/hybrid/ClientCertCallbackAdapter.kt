/*
 * Adapts a platform client certificate request to ClientCallback, so cancelling through the
 * callback cancels that request.
 */
package com.bilibili.app.comm.hybrid

import android.webkit.ClientCertRequest

import com.bilibili.app.comm.bh.interfaces.ClientCallback

internal class ClientCertCallbackAdapter(private val request: ClientCertRequest) : ClientCallback() {

    override fun cancel() {
        request.cancel()
    }
}
