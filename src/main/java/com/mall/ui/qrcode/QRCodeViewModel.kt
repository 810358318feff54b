/*
 * Connects the scan screen to a QR verification service. setRepository stores the service and
 * resets scanFailed to false. verify hands a code to that service and publishes the returned bean
 * to verifyResult on success, or true to scanFailed on failure.
 */
package com.mall.ui.qrcode

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.mall.base.net.MallDataCallback
import com.mall.domain.qrcode.QRCodeVerifyService
import com.mall.domain.qrcode.bean.QRCodeVerifyDataBean

class QRCodeViewModel(application: Application) : AndroidViewModel(application) {

    val verifyResult = MutableLiveData<QRCodeVerifyDataBean>()
    val scanFailed = MutableLiveData<Boolean>()

    private var repository: QRCodeVerifyService? = null

    fun setRepository(repository: QRCodeVerifyService?) {
        this.repository = repository
        this.scanFailed.value = false
    }

    /**
     * Does nothing when no repository has been set, so setRepository must run first; neither
     * LiveData then changes.
     */
    fun verify(qrCode: String) {
        repository?.verifyQRCode(qrCode, object : MallDataCallback<QRCodeVerifyDataBean> {

            override fun onSuccess(qrCodeVerifyDataBean: QRCodeVerifyDataBean) {
                this@QRCodeViewModel.verifyResult.value = qrCodeVerifyDataBean
            }
            override fun onFailure(volleyError: Throwable) {
                scanFailed.value  = true
            }
        })
    }
}
