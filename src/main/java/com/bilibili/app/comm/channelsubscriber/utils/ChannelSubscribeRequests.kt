/*
 * Sends channel subscribe and unsubscribe calls through one ChannelApi service and queues each
 * call asynchronously, passing its result to the caller's ApiCallback.
 */
package com.bilibili.app.comm.channelsubscriber.utils

import app.player.ChannelApi
import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.ServiceFactory

object ChannelSubscribeRequests {

    /**
     * ServiceFactory builds the service the first time a request is made, not when the object
     * loads.
     */
    private val channelService: ChannelApi by lazy {
        ServiceFactory.create(ChannelApi::class.java)
    }

    fun subscribe(key: String, channelId: Long, type: Int, callback: ApiCallback<Void>) {
        // The service takes its arguments in a different order: channel id, type, then the key.
        channelService.subscribe(channelId, type, key).enqueue(callback)
    }

    fun unsubscribe(key: String, channelId: Long, type: Int, callback: ApiCallback<Void>) {
        channelService.unsubscribe(channelId, type, key).enqueue(callback)
    }
}
