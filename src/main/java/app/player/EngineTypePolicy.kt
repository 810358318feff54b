/*
 * Picks the engine for a method in a fixed priority: dev tool settings first, then the HTTP/1.1
 * fallback check, else failover; the choice is logged.
 */
package app.player

import com.bilibili.lib.brpc.api.test.Dev
import com.bilibili.lib.brpc.model.EngineType
import tv.danmaku.android.log.BLog

object EngineTypePolicy {
    fun selectEngineType(method: String): EngineType {
        val engineType: EngineType
        when {
            Dev.isToolEnable -> {
                BLog.vfmt("brpc.policy", "Using dev tools config.")
                // With dev tools on, failover is never chosen: the downgrade flag picks HTTP/1.1,
                // otherwise gRPC over HTTP/2.
                engineType = if (Dev.isBrpcDowngrade) EngineType.OKHTTP_HTTP1_1 else EngineType.GRPC_HTTP2
            }
            isFallbackMethod(method) -> {
                BLog.vfmt("brpc.policy", "Using online fixed http1.1.")
                engineType = EngineType.OKHTTP_HTTP1_1
            }
            else -> {
                BLog.vfmt("brpc.policy", "Using brpc failover.")
                engineType = EngineType.FAILOVER
            }
        }
        BLog.vfmt("brpc.policy", "Engine policy=%s.", engineType.name)
        return engineType
    }
}
