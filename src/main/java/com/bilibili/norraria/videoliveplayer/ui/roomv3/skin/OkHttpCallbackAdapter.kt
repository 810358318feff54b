/*
 * Adapts two optional lambdas into an OkHttp Callback, passing each event's arguments unchanged to
 * the matching lambda.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.skin

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

open class OkHttpCallbackAdapter(
        private val responseHandler: ((call: Call, response: Response) -> Unit)? = null,
        private val failureHandler: ((call: Call, e: IOException) -> Unit)? = null) :
        Callback {


    /**
     * With no handler set, the event is ignored, and any response cleanup is left to the handler.
     */
    override fun onResponse(call: Call, response: Response) {
        responseHandler?.invoke(call, response)
    }

    override fun onFailure(call: Call, e: IOException) {
        failureHandler?.invoke(call, e)
    }

}
