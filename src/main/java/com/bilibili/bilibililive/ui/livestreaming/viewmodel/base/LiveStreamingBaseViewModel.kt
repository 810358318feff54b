package com.bilibili.bilibililive.ui.livestreaming.viewmodel.base

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import android.arch.lifecycle.ViewModel
import android.support.annotation.CallSuper
import android.text.TextUtils
import app.R
import app.player.ResourceToastMessage
import app.player.SingleLiveEvent
import app.player.TextToastMessage
import app.player.ToastMessage
import com.bilibili.bilibililive.api.exceptions.LiveBiliApiException
import java.net.ConnectException

/**
 * Base view model for the live streaming screens. It acts as its own lifecycle owner,
 * which stays resumed until the view model is cleared, and emits toast messages.
 */
open class LiveStreamingBaseViewModel : ViewModel(), LifecycleOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)
    private val events = SingleLiveEvent<ToastMessage>()

    init {
        // Events are dispatched in order so the registry reaches RESUMED at once; anything
        // observing with this owner is active from construction on.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    fun getEvents(): SingleLiveEvent<ToastMessage> = events

    fun showMessageRes(resId: Int) {
        events.value = ResourceToastMessage(resId)
    }

    fun showMessage(message: String) {
        events.value = TextToastMessage(message)
    }

    open fun getLifecycleRegistry(): LifecycleRegistry {
        return lifecycleRegistry
    }

    override fun getLifecycle(): Lifecycle {
        return getLifecycleRegistry()
    }

    /**
     * Shows a message for API errors (except server errors) and for connection failures.
     * Returns true when a message was shown.
     */
    protected fun handleError(e: Throwable?): Boolean {
        // A null error matches neither branch and returns false.
        if (e is LiveBiliApiException) {
            val message = e.message
            if (!TextUtils.isEmpty(message)) {
                // API messages containing "ServerError" are not shown, so the caller gets false
                // and must handle them itself.
                if (!message!!.contains("ServerError")) {
                    showMessage(message)
                    return true
                }
            }
        } else if (e?.cause is ConnectException) {
            showMessageRes(R.string.tip_no_network)
            return true
        }
        return false
    }

    @CallSuper
    override fun onCleared() {
        super.onCleared()
        // Moving to DESTROYED ends observation by anything bound to this owner.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    companion object

}
