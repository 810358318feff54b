package com.bilibili.lib.brpc.internal.impl.okhttp.pool

import app.player.HttpClientHolder
import app.player.ListenerFactory
import app.player.OkHttpMetadataInterceptor
import io.grpc.d
import okhttp3.w
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * One shared client map; keys come from optionsKey, which always returns the same constant.
 */
internal object OkHttpClientPool {

    private val clients = HashMap<Int, w>()

    private val clientFactory: (d) -> w = { options ->
        HttpClientHolder.newBuilder().also {
            if (options.a() != null) {
                // 18000 / 3 = 6000 ms. It is applied only when options.a() is non-null.
                val timeOut = 18000L / 3
                it.a(timeOut, TimeUnit.MILLISECONDS)
                        .b(timeOut, TimeUnit.MILLISECONDS)
                        .c(timeOut, TimeUnit.MILLISECONDS)
            }
            it.a(ListenerFactory.getListenerFactory())
            it.a(OkHttpMetadataInterceptor())
        }.c()
    }

    fun getClient(options: d): w {
        val code = optionsKey(options)
        return clients[code].let {
            if (it != null) {
                it
            } else {
                // The key never varies, so the first caller's options decide the client that every
                // later call gets.
                val newClient = clientFactory.invoke(options)
                clients[code] = newClient
                newClient
            }
        }
    }

    // Every option set currently shares the same client key.
    private fun optionsKey(options: d): Int {
        return 1405233077
    }
}
