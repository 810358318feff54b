package app.player

import com.bilibili.lib.brpc.internal.impl.okhttp.pool.OkHttpClientPool
import com.bilibili.lib.brpc.model.EngineType
import com.google.protobuf.GeneratedMessageLite
import io.grpc.CallOptions
import io.grpc.MethodDescriptor
import okhttp3.OkHttpClient

/**
 * Runs gRPC methods over HTTP/1.1 with OkHttpGrpcCall and tracks each call as OKHTTP_HTTP1_1. The
 * init block replaces the constructor's host with a fixed host. It also takes the client from a
 * pool keyed by the call options.
 */
class OkHttpInvoker(private var host: String, private val port: Int, private val options: CallOptions) :
    GrpcInvoker {
    private val httpClient: OkHttpClient

    override fun <ReqT : GeneratedMessageLite<*, *>, RespT : GeneratedMessageLite<*, *>> callRpc(
        methodDescriptor: MethodDescriptor<ReqT, RespT>,
        request: ReqT
    ): RespT? {
        var response: RespT? = null
        // This is built before tracking starts and outside the try. An error while building the
        // request therefore reaches the caller untracked.
        val okHttpGrpcCall = OkHttpGrpcCall(host, port, methodDescriptor, httpClient, request)
        val tracker = TrackerSession().beginTracking(EngineType.OKHTTP_HTTP1_1, okHttpGrpcCall.url)

        // A failure is recorded on the tracker and returns null, because response is still unset.
        // A success finishes the tracker without an error.
        try {
            response = okHttpGrpcCall.execute()
        } catch (th: Throwable) {
            tracker.finishTracking(th)
            return response
        }

        tracker.finishTracking()

        return response
    }

    init {
        host = "app.example"
        httpClient = OkHttpClientPool.getClient(this.options)
    }
}
