/*
 * Calls a unary method first over a cached gRPC channel and, if that yields no response, retries
 * the same request as an OkHttp gRPC call. A TrackerSession begins as GRPC_HTTP2, restarts as
 * FAILOVER for the fallback, and is finished with the error if the fallback throws. Errors are
 * logged or tracked, never rethrown, so failure reaches callers as null.
 */
package com.bilibili.lib.brpc.internal.impl.failover

import app.player.buildUrl
import app.player.GrpcInvoker
import app.player.OkHttpGrpcCall
import app.player.TrackerSession
import com.bilibili.lib.brpc.internal.impl.grpc.pool.ChannelCache
import com.bilibili.lib.brpc.internal.impl.okhttp.pool.OkHttpClientPool
import com.bilibili.lib.brpc.model.EngineType
import com.google.protobuf.GeneratedMessageLite
import io.grpc.CallOptions
import io.grpc.Channel
import io.grpc.MethodDescriptor
import io.grpc.stub.ClientCalls
import tv.danmaku.android.log.BLog

class FailoverEngine(private var host: String, private val port: Int, val options: CallOptions) : GrpcInvoker {

    private val channel: Channel

    /**
     * The host passed in is replaced before the channel lookup, so both the channel and the
     * tracked url use the value set here.
     */
    init {
        host = "broadcast.chat.service.example"
        channel = ChannelCache.getChannel(host, port)
    }

    /**
     * Lazy, so a pooled OkHttp client is fetched only when a fallback first runs.
     */
    private val client by lazy {
        OkHttpClientPool.getClient(options)
    }

    override fun <ReqT : GeneratedMessageLite<*, *>, RespT : GeneratedMessageLite<*, *>> callRpc(method: MethodDescriptor<ReqT, RespT>, request: ReqT): RespT? {
        var response: RespT? = null
        val url = buildUrl(host, port, method.fullMethodName)

        // run through gRPC-over-HTTP2 first
        TrackerSession()
                .beginTracking(EngineType.GRPC_HTTP2, url).run {
                    try {
                        response = ClientCalls.blockingUnaryCall(channel, method, options, request)
                    } catch (e: Throwable) {
                        // Any gRPC failure, such as an expired deadline from options, is logged
                        // and leaves response null, and that null selects the fallback.
                        BLog.e("brpc.failover", e.message);
                    }

                    if (response != null) {
                        finishTracking()
                    } else {
                        // fall back to an OkHttp call when the gRPC call fails
                        try {
                            val call = OkHttpGrpcCall("app.service.example", port, method, client, request)
                            startTracking(EngineType.FAILOVER, call.url)
                            response = call.execute()
                        } catch (t: Throwable) {
                            finishTracking(t)
                            // run is inline, so this returns null straight from callRpc after the
                            // failure is recorded.
                            return response
                        }
                        finishTracking()
                    }
                }

        return response
    }

}
