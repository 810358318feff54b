package app.player

import com.bilibili.lib.brpc.internal.impl.common.meta
import io.grpc.CallOptions
import io.grpc.Channel
import io.grpc.ClientCall
import io.grpc.ClientInterceptor
import io.grpc.ForwardingClientCall
import io.grpc.Metadata
import io.grpc.MethodDescriptor

/**
 * Adds a binary "x-bili-metadata-bin" header to every call made through the intercepted channel.
 * Apart from the header, the call is forwarded unchanged.
 */
class GrpcMetadataInterceptor : ClientInterceptor {
    /**
     * gRPC requires keys that end in "-bin" to carry binary values, which matches the byte
     * marshaller used here.
     */
    private val METADATA_KEY = Metadata.Key
        .of(
            "x-bili-metadata-bin",
            Metadata.BINARY_BYTE_MARSHALLER
        )

    override fun <ReqT, RespT> interceptCall(
        methodDescriptor: MethodDescriptor<ReqT, RespT>,
        callOptions: CallOptions,
        channel: Channel
    ): ClientCall<ReqT, RespT> {
        val call = channel.newCall(methodDescriptor, callOptions)
        return object : ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT>(call) {
            // The headers are sent when start runs, so the value must be added before super.start.
            // Metadata.put appends a value and does not replace one already there.
            override fun start(responseListener: ClientCall.Listener<RespT>?, metadata: Metadata) {
                addMetadata(metadata)
                super.start(responseListener, metadata)
            }
        }
    }

    private fun addMetadata(metadata: Metadata) {
        metadata.put(METADATA_KEY, meta)
    }
}
