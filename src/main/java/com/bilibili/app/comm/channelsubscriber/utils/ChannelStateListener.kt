/*
 * Contract for receiving a map of subscribe tasks, keyed by Long, at loading, success and
 * batch-result stages.
 */
package com.bilibili.app.comm.channelsubscriber.utils

interface ChannelStateListener {
    fun onLoading(tasks: Map<Long, ChannelSubscribeTask>)
    fun onSuccess(tasks: Map<Long, ChannelSubscribeTask>)
    fun onBatchResult(tasks: Map<Long, ChannelSubscribeTask>)
}
