/*
 * Creates gRPC channels that run over one shared, lazily built Cronet engine. The engine has
 * HTTP/2 enabled and a request-finished listener attached, and each channel is wrapped with
 * GrpcMetadataInterceptor.
 */
package com.bilibili.lib.brpc.internal.impl.grpc.pool

import app.player.CronetChannelBuilder
import app.player.GrpcMetadataInterceptor
import app.player.createCronetListener
import com.bilibili.base.BiliContext
import io.grpc.Channel
import io.grpc.ClientInterceptor
import io.grpc.ClientInterceptors
import org.chromium.net.CronetEngine
import org.chromium.net.ExperimentalCronetEngine

private val engineLazy = lazy { createEngine() }

val sEngine: CronetEngine
    get() = engineLazy.value

/**
 * Unlike sEngine, each call here builds a new engine.
 */
fun createEngine(): CronetEngine = buildEngine()

private fun buildEngine(): CronetEngine {
    // Throws if the application context is not set yet.
    val context = BiliContext.application!!
    val engine = ExperimentalCronetEngine.Builder(context)
            .enableHttp2(true)
            .build()

    engine.addRequestFinishedListener(createCronetListener())

    return engine
}

fun createChannel(host: String, port: Int): Channel {
    val channelBuilder = CronetChannelBuilder.forAddress(host, port, sEngine)
    return ClientInterceptors.intercept(channelBuilder.build(), interceptors())
}

private fun interceptors(): List<ClientInterceptor> {
    return listOf(
            GrpcMetadataInterceptor()
    )
}
