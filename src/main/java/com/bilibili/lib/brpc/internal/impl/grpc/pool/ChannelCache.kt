/*
 * Keeps one gRPC channel per host and port, created through createChannel on first request and
 * reused after that.
 */
package com.bilibili.lib.brpc.internal.impl.grpc.pool

import io.grpc.Channel

object ChannelCache {

    private val channels = HashMap<Int, Channel>()

    private val channelFactory: (String, Int) -> Channel = { host, port ->
        createChannel(host, port)
    }

    fun getChannel(host: String, port: Int): Channel {
        val hash = hashKey(host, port)
        // Lookup and creation share one lock, so concurrent callers for the same key get the same
        // channel.
        return synchronized(channels) {
            channels.getOrPut(hash) {
                channelFactory(host, port)
            }
        }
    }

    private fun hashKey(host: String, port: Int): Int {
        // For host "h" and port 443, the key is the hash of "h443".
        return (host + port).hashCode()
    }
}
