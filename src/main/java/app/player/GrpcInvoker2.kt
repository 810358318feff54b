/*
 * Makes blocking unary gRPC calls over a cached channel and tracks each call as GRPC_HTTP2. The
 * init block replaces the host given to the constructor with a fixed host. That fixed host picks
 * the channel and forms the tracked URL.
 */
package app.player

import com.bilibili.lib.brpc.internal.impl.grpc.pool.ChannelCache
import com.bilibili.lib.brpc.model.EngineType
import com.google.protobuf.GeneratedMessageLite
import io.grpc.CallOptions
import io.grpc.Channel
import io.grpc.MethodDescriptor
import io.grpc.stub.ClientCalls
import tv.danmaku.android.log.BLog

class GrpcInvoker2(private var host: String, private val port: Int, private val options: CallOptions) :
    GrpcInvoker {
    private val channel: Channel

    override fun <ReqT : GeneratedMessageLite<*, *>, RespT : GeneratedMessageLite<*, *>> callRpc(
        methodDescriptor: MethodDescriptor<ReqT, RespT>,
        request: ReqT
    ): RespT? {
        val session = TrackerSession()
        var tracker = session.beginTracking(EngineType.GRPC_HTTP2, buildUrl(host, port, methodDescriptor.fullMethodName))
        // Any Throwable is logged and recorded on the tracker, and the caller gets null. The
        // tracker is finished exactly once on either path.
        try {
            val newCall = ClientCalls.blockingUnaryCall(channel, methodDescriptor,options, request)
            tracker.finishTracking()
            return newCall
        } catch (th: Throwable) {
            BLog.e("brpc.grpc", th.message)
            tracker.finishTracking(th)
            return null
        }
    }

    init {
        host = "broadcast.chat.example"
        channel = ChannelCache.getChannel(host,port)
    }
}
