/*
 * Immutable snapshot of one channel's subscribe request: a Status, the channel id, the subscribed
 * flag and an optional error. The constructor is private, so instances come only from the
 * companion's loading, success and error factories, and only the error factory sets the throwable.
 */
package com.bilibili.app.comm.channelsubscriber.utils

import com.bilibili.lib.arch.lifecycle.Status

class ChannelSubscribeTask private constructor(
    val status: Status,
    val channelId: Long,
    val isSubscribed: Boolean,
    val error: Throwable? = null
) {
    companion object SubscribeStateFactory {
        @JvmStatic
        fun loading(channelId: Long, subscribed: Boolean): ChannelSubscribeTask {
            return ChannelSubscribeTask(Status.LOADING, channelId, subscribed)
        }

        @JvmStatic
        fun success(channelId: Long, subscribed: Boolean): ChannelSubscribeTask {
            return ChannelSubscribeTask(Status.SUCCESS, channelId, subscribed)
        }

        @JvmStatic
        fun error(error: Throwable?, channelId: Long, subscribed: Boolean): ChannelSubscribeTask {
            return ChannelSubscribeTask(Status.ERROR, channelId, subscribed, error)
        }
    }
}
