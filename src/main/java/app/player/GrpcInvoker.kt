/*
 * Declares one generic call that takes a gRPC method descriptor with a lite protobuf request and
 * returns the typed response, which may be null.
 */
package app.player

import com.google.protobuf.GeneratedMessageLite
import io.grpc.MethodDescriptor

interface GrpcInvoker {
    fun <ReqT : GeneratedMessageLite<*, *>, RespT : GeneratedMessageLite<*, *>> callRpc(method: MethodDescriptor<ReqT, RespT>, request: ReqT): RespT?
}
