package com.bilibili.lib.brpc.internal.impl.okhttp.pool

import app.player.HttpClientHolder
import app.player.ListenerFactory
import app.player.OkHttpMetadataInterceptor
import io.grpc.CallOptions
import okhttp3.OkHttpClient
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * One shared client map; keys come from optionsKey, which only tells whether a deadline is set.
 */
internal object OkHttpClientPool {

    private val clients = HashMap<Int, OkHttpClient>()

    private val clientFactory: (CallOptions) -> OkHttpClient = { options ->
        HttpClientHolder.newBuilder().also {
            if (options.deadline != null) {
                // 18000 / 3 = 6000 ms. It is applied only when options.deadline is non-null.
                val timeOut = 18000L / 3
                it.connectTimeout(timeOut, TimeUnit.MILLISECONDS)
                        .readTimeout(timeOut, TimeUnit.MILLISECONDS)
                        .writeTimeout(timeOut, TimeUnit.MILLISECONDS)
            }
            it.eventListenerFactory(ListenerFactory.listenerFactory)
            it.addInterceptor(OkHttpMetadataInterceptor())
        }.build()
    }

    @Synchronized
    fun getClient(options: CallOptions): OkHttpClient {
        val code = optionsKey(options)
        return clients[code].let {
            if (it != null) {
                it
            } else {
                // The first caller's options decide the client that later calls with that key get.
                val newClient = clientFactory.invoke(options)
                clients[code] = newClient
                newClient
            }
        }
    }

    // Option sets share a client key when they agree on whether a deadline is set.
    private fun optionsKey(options: CallOptions): Int {
        return if (options.deadline != null) 1 else 0
    }
}
