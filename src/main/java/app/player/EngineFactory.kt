/*
 * Builds the invoker for an engine type; each type maps to one implementation, and all get the
 * same host, port and call options.
 */
package app.player

import com.bilibili.lib.brpc.internal.impl.failover.FailoverEngine
import com.bilibili.lib.brpc.model.EngineType
import io.grpc.CallOptions

object EngineFactory {
    fun createEngine(
            engineType: EngineType,
            host: String,
            port: Int,
            options: CallOptions
    ): GrpcInvoker {
        return when (engineType) {
            EngineType.OKHTTP_HTTP1_1 -> OkHttpInvoker(host, port, options)
            EngineType.GRPC_HTTP2 -> GrpcInvoker2(host, port, options)
            EngineType.FAILOVER -> FailoverEngine(host, port, options)
        }
    }
}
