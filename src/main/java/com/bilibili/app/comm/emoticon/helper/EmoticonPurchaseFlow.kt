/*
 * Runs the purchase of a paid emoticon package: create an order, pay it through the payment SDK,
 * then check the order state once and report to an OrderCallback. Control moves createOrder → pay
 * → checkOrderStatus through asynchronous callbacks. One lazily created loading dialog is shared
 * by the create and check steps. The callback must be set before createOrder for results to be
 * delivered. A failure to create the order shows a toast and never reaches the callback.
 */
package com.bilibili.app.comm.emoticon.helper

import android.app.Activity
import android.content.DialogInterface
import android.text.TextUtils
import app.player.AppResourceIds
import app.player.ToastHelper
import com.bilibili.api.BiliApiException
import com.bilibili.app.comm.emoticon.model.EmoticonOrderStatus
import com.bilibili.app.comm.emoticon.model.EmoticonPayApi
import com.bilibili.app.comm.emoticon.model.EmoticonPurchase
import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.bilipay.BiliPay
import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel
import com.bilibili.okretro.ApiCallback
import com.bilibili.lib.bilipay.ui.widget.LoadingDialog

class EmoticonPurchaseFlow(private val context: Activity) {
    
    /**
     * Receives the final outcome. While null, success and error results are dropped.
     */
    private var callback: EmoticonPurchaseFlow.OrderCallback? = null
    /**
     * Created by the first showLoading call and reused for later steps, so it is bound to the
     * first activity passed in.
     */
    private var loadingDialog: LoadingDialog? = null
    
    fun getActivity(): Activity {
        return context
    }
    
    fun setCallback(c: EmoticonPurchaseFlow.OrderCallback?) {
        this.callback = c
    }
    
    fun createOrder(id: String) {
        val msg = getActivity().getString(AppResourceIds.string.emoticon_create_order)
        this.showLoading(getActivity(), msg)
        // isCancel returns whether the activity is finishing, so the request can be treated as
        // cancelled once the screen is closing.
        EmoticonPayApi.createOrder(getActivity(), id, object : ApiCallback<EmoticonPurchase?>() {
            override fun onSuccess(data: EmoticonPurchase?) {
                dismissLoading()
                // A null purchase ends the flow quietly, with no toast and no callback.
                if (null != data) {
                    pay(data, id)
                }
            }
            
            override fun onError(e: Throwable?) {
                dismissLoading()
                // A server API error with a non-empty message shows that message. Any other
                // failure shows the generic no-network text.
                if (e is BiliApiException && !TextUtils.isEmpty(e.message)) {
                    ToastHelper.showShort(getActivity(), e.message)
                } else {
                    ToastHelper.showShort(getActivity(),
                        getActivity().getString(AppResourceIds.string.emoticon_setting_no_net_error))
                }
            }
            
            override fun isCancel(): Boolean {
                return getActivity().isFinishing
            }
        })
    }
    
    private fun pay(purchase: EmoticonPurchase, id: String) {
        val bAccount = BiliAccount.get(getActivity())
        val accessKey = bAccount.getAccessKey()
        // In the main process the access key is passed straight to the payment call. In other
        // processes it is first set as the SDK's default key, and the cross-process payment entry
        // is used instead.
        if (BiliContext.isMainProcess()) {
            BiliPay.payment(getActivity(), purchase.payData, accessKey, object : BiliPay.BiliPayCallback{
                override fun onPayResult(requestCode: Int,
                    payStatus: Int,
                    signStatus: String?,
                    reason: Int,
                    msg: String?) {
                    // Compares the status with the ordinal of SUC. Any other status, such as a
                    // cancelled payment, goes to onError without checking the order.
                    if (payStatus == PaymentChannel.PayStatus.SUC.ordinal) {
                        checkOrderStatus(purchase.orderId, id)
                    } else {
                        callback?.onError()
                    }
                }
            })
        } else {
            BiliPay.configDefaultAccessKey(accessKey)
            BiliPay.paymentCrossProcess(getActivity(), purchase.payData, object : BiliPay.BiliPayCallback{
                override fun onPayResult(requestCode: Int,
                    payStatus: Int,
                    signStatus: String?,
                    reason: Int,
                    msg: String?) {
                    if (payStatus == PaymentChannel.PayStatus.SUC.ordinal) {
                        checkOrderStatus(purchase.orderId, id)
                    } else {
                        callback?.onError()
                    }
                }
            }, 274)
        }
    }
    
    private fun checkOrderStatus(orderId: String?, id: String) {
        val msg = getActivity().getString(AppResourceIds.string.emoticon_order_check)
        this.showLoading(getActivity(), msg)
        EmoticonPayApi.getOrderStatus(getActivity(), orderId, object : ApiCallback<EmoticonOrderStatus?>() {
            override fun onSuccess(data: EmoticonOrderStatus?) {
                dismissLoading()
                if (null == data) {
                    callback?.onError()
                } else {
                    // Only the states "paid" and "finished" count as success. Success reports the
                    // package id given to createOrder, not the order id.
                    when (data.state) {
                        "paid", "finished" -> callback?.onSuccess(id)
                        else -> callback?.onError()
                    }
                }
            }
            
            override fun onError(e: Throwable?) {
                dismissLoading()
                callback?.onError()
            }
            
            override fun isCancel(): Boolean {
                return getActivity().isFinishing
            }
        })
    }
    
    fun dismissLoading() {
        this.loadingDialog?.dismiss()
    }
    
    /**
     * Does nothing while the activity is finishing. Later calls re-show the existing dialog
     * without changing its text.
     */
    fun showLoading(context: Activity, msg: String) {
        if (!context.isFinishing) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.show(context, msg, true)
                // Lets the user cancel the dialog. The request itself keeps running.
                loadingDialog?.setOnCancelListener(DialogInterface.OnCancelListener { dialog: DialogInterface? ->
                    dialog!!.dismiss()
                })
            } else {
                loadingDialog?.show()
            }
        }
    }
    
    /**
     * onSuccess receives the purchased package id. onError carries no detail about which step
     * failed.
     */
    interface OrderCallback {
        fun onSuccess(packageId: String)
        
        fun onError()
    }
    
    companion object
}
