/*
 * Fetches the AR scan result asynchronously. It adapts the network callback to MallDataCallback,
 * sending success data to onSuccess and any error to onFailure.
 */
package com.mall.domain.ar.api

import app.player.ApiCall
import app.player.ServiceFactory
import com.bilibili.okretro.GeneralResponse
import com.mall.base.context.MallContext
import com.mall.base.net.MallApiCallback
import com.mall.base.net.MallDataCallback

class ArScanRepository {

    /**
     * Created on the first fetch, with the router's sentinel client.
     */
    private val apiService: ArScanApi by lazy {
        ServiceFactory.create(
            ArScanApi::class.java,
            MallContext.getInstance().createRouter().sentinel
        )
    }

    fun fetchScanResult(callback: MallDataCallback<ARScanResult>): ApiCall<GeneralResponse<ARScanResult>> {
        val call = apiService.getScanResult()
        call.enqueue(object : MallApiCallback<ARScanResult>() {
            override fun onSuccess(data: ARScanResult) {
                callback.onSuccess(data)
            }

            override fun onError(t: Throwable) {
                callback.onFailure(t)
            }
        })

        // Returned already enqueued; the result arrives only through the callback.
        return call
    }
}
