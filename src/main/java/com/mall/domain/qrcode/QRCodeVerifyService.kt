/*
 * Sends QR code text to a remote verify endpoint and passes the result to a caller's
 * MallDataCallback. The API proxy is built once in the constructor, verifyQRCode enqueues the
 * request through a QRCodeVerifyCallback wrapper, and that wrapper maps success to onSuccess and
 * errors to onFailure.
 */
package com.mall.domain.qrcode

import app.player.ApiCall
import app.player.QRCodeVerifyApi
import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.ServiceFactory
import com.mall.base.net.MallApiCallback
import com.mall.base.net.MallDataCallback
import com.mall.domain.qrcode.bean.QRCodeVerifyDataBean

class QRCodeVerifyService {

    private var apiService: QRCodeVerifyApi? = null

    init {
        if (null == apiService) {
            apiService = ServiceFactory.create(QRCodeVerifyApi::class.java)
        }
    }

    /**
     * Returns null and enqueues nothing when apiService is null. Otherwise it returns the call
     * already enqueued, so the caller can keep it and cancel it.
     */
    fun verifyQRCode(text: String, callback: MallDataCallback<QRCodeVerifyDataBean>)
            : ApiCall<GeneralResponse<QRCodeVerifyDataBean>>? {
        val call = apiService?.verifyQRCode(text)
        call?.enqueue(QRCodeVerifyCallback(callback))
        return call
    }

    class QRCodeVerifyCallback(private val callback: MallDataCallback<QRCodeVerifyDataBean>) :
            MallApiCallback<QRCodeVerifyDataBean>() {

        override fun onSuccess(data: QRCodeVerifyDataBean) {
            callback.onSuccess(data)
        }

        override fun onError(t: Throwable) {
            callback.onFailure(t)
        }
    }
}
