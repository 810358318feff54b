/*
 * Runs buyer add, edit and delete requests and photo uploads through OrderSubmitService and
 * publishes the results as LiveData events. Each operation stores its call in pendingCalls under
 * its own name. Starting the same operation again cancels the earlier call if it is still running,
 * while different operations may run side by side. Add, edit and delete switch loadingLiveData on
 * before the request and off in both callbacks; uploads leave it untouched.
 */
package com.mall.ui.create2.customer2

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import app.player.ApiCall
import com.mall.base.LifecycleBaseViewModel
import com.mall.base.SafeCallback
import com.mall.domain.buyer.BuyerItemBean
import com.mall.domain.buyer.edit.BuyerEditResultBean
import com.mall.domain.create.submit.OrderSubmitService
import com.mall.domain.create.submit.customer.CustomerOperateEvent
import com.mall.domain.create.submit.customer.UploadPhotoBean
import com.mall.domain.create.submit.customer.UploadPhotoEvent
import java.io.ByteArrayOutputStream
import java.util.HashMap

open class CustomerViewModel(application: Application) : LifecycleBaseViewModel(application) {
    val customerListLiveData = MutableLiveData<List<BuyerItemBean>>()
    val loadingLiveData = MutableLiveData<Boolean>()
    val uploadPhotoLiveData = MutableLiveData<UploadPhotoEvent>()
    val operateLiveData = MutableLiveData<CustomerOperateEvent>()
    private val customerRepository = OrderSubmitService()
    /**
     * Keyed by operation name; a finished call stays here until the next call of the same
     * operation overwrites it.
     */
    private val pendingCalls = HashMap<String, ApiCall<*>>()

    /**
     * The type argument is carried back unchanged in the UploadPhotoEvent for both success and
     * failure, so the observer can tell which upload the result belongs to.
     */
    fun uploadPhoto(bean: ByteArrayOutputStream, type: Int) {
        cancelPendingCall("uploadPhoto")
        val call = customerRepository.uploadPhoto(object : SafeCallback<UploadPhotoBean>(this) {
            override fun onSuccess2(info: UploadPhotoBean) {
                uploadPhotoLiveData.value = UploadPhotoEvent(type).success(info) as UploadPhotoEvent
            }

            override fun onError(e: Throwable) {
                uploadPhotoLiveData.value = UploadPhotoEvent(type).failed(e) as UploadPhotoEvent
            }
        }, bean)
        pendingCalls["uploadPhoto"] = call
    }

    fun updateCustomerInfo(bean: BuyerItemBean) {
        cancelPendingCall("updateCustomerInfo")
        loadingLiveData.value = true
        val call = customerRepository.editBuyer(object : SafeCallback<BuyerEditResultBean>(this) {
            override fun onSuccess2(info: BuyerEditResultBean) {
                loadingLiveData.value = false
                // The code passed to CustomerOperateEvent is 1 here, 0 in addCustomerInfo and 2 in
                // deleteCustomerInfo.
                operateLiveData.value = CustomerOperateEvent(1).success(info) as CustomerOperateEvent
            }

            override fun onError(e: Throwable) {
                loadingLiveData.value = false
                // postValue delivers this failure on a later main-thread pass rather than at once,
                // while the other callbacks set value directly.
                operateLiveData.postValue(CustomerOperateEvent(1).failed(e) as CustomerOperateEvent)
            }
        }, bean)
        pendingCalls["updateCustomerInfo"] = call
    }


    fun addCustomerInfo(bean: BuyerItemBean) {
        cancelPendingCall("addCustomerInfo")
        loadingLiveData.value = true
        val call = customerRepository.addBuyer(object : SafeCallback<BuyerEditResultBean>(this) {
            override fun onSuccess2(info: BuyerEditResultBean) {
                loadingLiveData.value = false
                operateLiveData.value = CustomerOperateEvent(0).success(info) as CustomerOperateEvent
            }

            override fun onError(e: Throwable) {
                loadingLiveData.value = false
                operateLiveData.value = CustomerOperateEvent(0).failed(e) as CustomerOperateEvent
            }
        }, bean)
        pendingCalls["addCustomerInfo"] = call
    }

    fun deleteCustomerInfo(bean: BuyerItemBean) {
        cancelPendingCall("deleteCustomerInfo")
        loadingLiveData.value = true
        val call = customerRepository.deleteBuyer(object : SafeCallback<BuyerEditResultBean>(this) {
            // info is nullable here, unlike in add and update, so a successful delete may publish
            // an event carrying null.
            override fun onSuccess2(info: BuyerEditResultBean?) {
                loadingLiveData.value = false
                operateLiveData.value = CustomerOperateEvent(2).success(info) as CustomerOperateEvent
            }

            override fun onError(e: Throwable) {
                loadingLiveData.value = false
                operateLiveData.value = CustomerOperateEvent(2).failed(e) as CustomerOperateEvent
            }
        }, bean)
        pendingCalls["deleteCustomerInfo"] = call
    }

    private fun cancelPendingCall(key: String) {
        // A missing key or a call that has already finished is left as is; only a running call is
        // cancelled.
        if (null != pendingCalls[key] && pendingCalls[key]!!.isRunning) {
            pendingCalls[key]!!.cancel()
        }
    }

}
