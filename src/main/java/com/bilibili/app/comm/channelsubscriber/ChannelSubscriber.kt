/*
 * Sends channel subscribe and unsubscribe requests and reports their progress through
 * lifecycle-bound LiveData. Each request passes through LOADING and then SUCCESS or ERROR. Every
 * step is written by updateState into one shared map under a newly incremented version, and the
 * whole map is then posted. ChannelStateObserver, attached in init, uses those versions to send
 * only the states that changed since its last dispatch. On success the request also reaches every
 * ChannelSubscribeWatcher observer.
 */
package com.bilibili.app.comm.channelsubscriber

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import app.player.ChannelApi
import com.bilibili.api.BiliApiException
import com.bilibili.app.comm.channelsubscriber.utils.ChannelStateListener
import com.bilibili.app.comm.channelsubscriber.utils.ChannelSubscribeTask
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.arch.lifecycle.Status
import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.ServiceGenerator
import java.util.TreeMap

class ChannelSubscriber(
        private val subscribeType: Int,
        lifecycleOwner: LifecycleOwner,
        observer: ChannelStateListener
) {

    /**
     * Latest task and its version for each channel id. The same map instance is posted every time,
     * so the observer reads it live.
     */
    private val pendingStates: MutableMap<Long, Pair<ChannelSubscribeTask, Int>> = TreeMap()

    /**
     * Incremented on every state change, which gives each entry a version above all earlier ones.
     */
    private var version: Int = 0
    private val stateLiveData = MutableLiveData<Map<Long, Pair<ChannelSubscribeTask, Int>>>()

    /**
     * Because the observer is bound to lifecycleOwner, callbacks stop when that owner is
     * destroyed.
     */
    init {
        stateLiveData.observe(lifecycleOwner, ChannelStateObserver(observer))
    }

    /**
     * A fresh service proxy is created on each access.
     */
    private val service
        get() = ServiceGenerator.createService(ChannelApi::class.java)

    // subscribe == true sends an unsubscribe request; the success state reports the inverted value
    fun toggleSubscription(context: Context, channelId: Long, subscribe: Boolean) {

        // While a request for this channel is still loading, no second request is sent. The
        // existing loading task is re-posted under a new version, so the listener hears about it
        // again.
        if (pendingStates[channelId]?.first?.status == Status.LOADING) {
            updateState(pendingStates[channelId]!!.first)
            return
        }

        updateState(
                if (subscribe) {
                    ChannelSubscribeTask.loading(channelId, true)
                } else {
                    ChannelSubscribeTask.loading(channelId, false)
                }
        )

        val task = if (subscribe) service.unsubscribe(channelId, subscribeType, getAccountToken(context)) else service.subscribe(channelId, subscribeType, getAccountToken(context))

        task.enqueue(object : ApiCallback<Void>() {
            override fun onSuccess(data: Void?) {
                // Every observer is sent SUBSCRIBE_SUCCESS, whether the request subscribed or
                // unsubscribed.
                ChannelSubscribeWatcher.instance.postSubscribe()
                updateState(ChannelSubscribeTask.success(channelId, !subscribe))
                onLoaded(channelId)
            }

            override fun onError(error: Throwable?) {
                // If the error is null, a new BiliApiException is used instead, so the error task
                // always carries a throwable. The original subscribe flag is kept.
                updateState(ChannelSubscribeTask.error(error ?: BiliApiException(), channelId, subscribe))
                onLoaded(channelId)
            }

            // Never reporting cancellation means onSuccess or onError is always delivered.
            override fun isCanceled() = false
        })
    }

    /**
     * postValue may merge several posts before the main thread runs. Versioning lets the observer
     * still find every change. Example: versions 6 and 7 both posted after version 5 was
     * dispatched are delivered together in one pass.
     */
    private fun updateState(state: ChannelSubscribeTask) {
        version++
        pendingStates[state.channelId] = state to version
        stateLiveData.postValue(pendingStates)
    }

    private fun onLoaded(channelId: Long) {
    }


    /**
     * An empty token is sent when the account has no access key.
     */
    private fun getAccountToken(context: Context): String = BiliAccount.get(context).accessKey
            ?: ""
}
