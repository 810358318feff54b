/*
 * Runs blocking unary gRPC calls against one host and port through a GrpcInvoker. For each call,
 * EngineTypePolicy picks an engine type from the method's full name, but the first engine created
 * is stored in current and reused for every later call.
 */
package com.bilibili.lib.brpc.api

import app.player.EngineFactory
import app.player.EngineTypePolicy
import app.player.GrpcInvoker
import com.bilibili.lib.brpc.model.EngineType
import com.google.protobuf.GeneratedMessageLite
import io.grpc.CallOptions
import io.grpc.MethodDescriptor
import tv.danmaku.android.log.BLog

class BrpcService(private val host: String, private val port: Int, options: CallOptions) {
    private val options = options.applyDefault()

    private var current: GrpcInvoker? = null

    fun <ReqT : GeneratedMessageLite<*, *>, RespT : GeneratedMessageLite<*, *>> blockingUnaryCall(method: MethodDescriptor<ReqT, RespT>, request: ReqT): RespT? {
        val engine = engine(method.fullMethodName)
        return engine.callRpc(method, request)
    }

    private fun engine(uri: String): GrpcInvoker {
        BLog.d("brpc.service", "BrpcService start to build engine.")
        val engineType = EngineTypePolicy.selectEngineType(uri)

        return engine(engineType)
    }

    /**
     * Once current is set, the engineType argument is no longer used, so a different type selected
     * for a later method still gets the first engine.
     */
    private fun engine(engineType: EngineType) = current
            ?: EngineFactory.createEngine(engineType, host, port, options).also {
                current = it
            }

}
