/*
 * Base view model for submit screens that holds shared UI state, LiveData for toast and dialog
 * messages, and a map of API calls keyed by a type string. Calls stored in calls can be stopped
 * one at a time with cancelCall, or all together by setActive.
 */
package com.mall.ui

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import app.player.AccountServiceImpl
import app.player.ApiCall
import app.player.UiUtils
import com.mall.base.LifecycleBaseViewModel
import com.mall.base.context.MallContext

open class BaseSubmitViewModel(application: Application) : LifecycleBaseViewModel(application) {

    companion object


    open var timestamp: Long = 0L
    open var loading = false
    open var enabled: Boolean = true
    open val toastMessage: MutableLiveData<String> = MutableLiveData()
    open val dialogMessage: MutableLiveData<String> = MutableLiveData()
    open var mode = -1
    open var extraInfo: String = ""

    open fun showToast(str: String) {
        UiUtils.showToast(MallContext.getInstance().getApplication(), str)
    }

    open val calls: HashMap<String, ApiCall<out Any>> = HashMap()


    /**
     * Does nothing for an unknown type or a call not yet executed, and leaves the entry in the
     * map.
     */
    open fun cancelCall(callType: String) {
        val call: ApiCall<*>? = calls[callType]
        if (call != null) {
            if (call.isExecuted) {
                call.cancel()
            }
        }
    }

    /**
     * Every activation cancels each stored call, after the parent's setActive has run.
     */
    override fun setActive() {
        super.setActive()
        for (call in calls.values) {
            call.cancel()
        }
    }

    open fun getAccountName(): String? {
        val accountService = MallContext.getInstance().createRouter().getService("account")
        // Returns null when the snapshot is absent, and the cast throws if the service is not an
        // AccountServiceImpl.
        return (accountService as AccountServiceImpl).getSnapshot()?.name
    }
}
