/*
 * Drives a subscribe toggle for one channel. bind stores the button, channel id, type, observer
 * and initial state, and attaches a click listener. A click passes the observer's checks and then
 * calls subscribe or unsubscribe. Each of these sends a request with the account's access key. It
 * reports start, then finish or failure, back to the observer and updates the stored state only on
 * success.
 */
package com.bilibili.app.comm.channelsubscriber.utils

import android.content.Context
import android.view.View
import com.bilibili.app.comm.channelsubscriber.BooleanCallback
import com.bilibili.app.comm.channelsubscriber.ChannelSubscribeWatcher
import com.bilibili.app.comm.channelsubscriber.LegacyChannelObserver
import com.bilibili.lib.account.BiliAccount
import com.bilibili.okretro.ApiCallback

@Deprecated(message = "Use ChannelManager instead")
class SubscribeButtonController<B> where B : View, B : BooleanCallback {
    private lateinit var button: B
    private var channelId: Long = 0
    private var type = 0
    private var subscribed = false
    private lateinit var callback: LegacyChannelObserver
    /**
     * Set from sending a request until its success or error callback runs; subscribe and
     * unsubscribe return at once while it is set, so a second click cannot start an overlapping
     * request.
     */
    private var inProgress = false

    fun bind(
        button: B,
        channelId: Long,
        subscribed: Boolean,
        type: Int,
        callback: LegacyChannelObserver
    ) {
        this.button = button
        this.channelId = channelId
        setSubscribed(subscribed)
        this.type = type
        this.callback = callback
        // This controller calls onResult only here; later results reach the display through the
        // observer.
        button.onResult(subscribed)
        button.setOnClickListener { buttonClick(it) }
    }

    fun buttonClick(v: View) {
        if (!callback.isInProgress()) return
        // The observer sees the current state and can veto the click; a true result stops before
        // any request is sent.
        if (callback.shouldIntercept(subscribed)) return
        if (isSubscribed()) {
            unsubscribe(v.context)
        } else {
            subscribe(v.context)
        }
    }

    fun isSubscribed() = subscribed

    fun setSubscribed(subscribed: Boolean) {
        this.subscribed = subscribed
    }

    fun subscribe(context: Context) {
        if (inProgress) return
        inProgress = true
        // onStart gets the state as it was before the request, for example false when subscribing.
        callback.onStart(subscribed)
        ChannelSubscribeRequests.subscribe(
            BiliAccount.get(context).accessKey,
            channelId,
            type,
            object : ApiCallback<Void>() {
                // Reports the call as cancelled once the observer is no longer active.
                override fun isCancel(): Boolean {
                    return !callback.isActive()
                }

                override fun onSuccess(v: Void?) {
                    // Cleared before notifying, so the observer can start another request from
                    // inside onFinish.
                    inProgress = false
                    setSubscribed(true)
                    // The state is stored and broadcast through the watcher before onFinish, so
                    // the observer reads the new value, true here.
                    ChannelSubscribeWatcher.instance.postSubscribe()
                    callback.onFinish(isSubscribed())
                }

                override fun onError(e: Throwable?) {
                    inProgress = false
                    // The stored state is untouched, so onFailure gets the pre-request value: a
                    // failed subscribe from false reports false.
                    callback.onFailure(isSubscribed(), e)
                }
            })
    }

    /**
     * Mirrors subscribe: on success it stores false and broadcasts the unsubscribe.
     */
    fun unsubscribe(context: Context) {
        if (inProgress) return
        inProgress = true
        callback.onStart(subscribed)
        ChannelSubscribeRequests.unsubscribe(
            BiliAccount.get(context).accessKey,
            channelId,
            type,
            object : ApiCallback<Void>() {
                override fun isCancel(): Boolean {
                    return !callback.isActive()
                }

                override fun onSuccess(v: Void?) {
                    inProgress = false
                    setSubscribed(false)
                    ChannelSubscribeWatcher.instance.postUnsubscribe()
                    callback.onFinish(isSubscribed())
                }

                override fun onError(e: Throwable?) {
                    inProgress = false
                    callback.onFailure(isSubscribed(), e)
                }
            })
    }

    companion object ControllerFactory
}
