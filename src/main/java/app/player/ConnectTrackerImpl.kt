/*
 * Forwards each tracking step to a BrpcRequestInfo builder and marks itself finished after finish.
 * The builder is created only in setEngine, so setEngine must run first. Once finished, steps that
 * check the flag throw when DebugConfig is enabled and otherwise only log and continue.
 */
package app.player

import com.bilibili.lib.brpc.model.EngineType
import tv.danmaku.android.log.BLog

class ConnectTrackerImpl : ConnectTracker {
    private var startTime: Long = 0
    /**
     * Using it before setEngine throws UninitializedPropertyAccessException under lateinit rules.
     */
    private lateinit var builder: BrpcRequestInfo.BrpcRequestInfoBuilder
    private var finished = false

    /**
     * 初始化 builder
     * 必须首先调用的 api
     */
    override fun setEngine(engineType: EngineType, url: String): ConnectTrackerImpl {
        checkNotFinished()
        builder = BrpcRequestInfo.BrpcRequestInfoBuilder(engineType, url)
        return this
    }

    override
    fun beginConnect(timestamp: Long): ConnectTrackerImpl {
        startTime = timestamp
        builder.setStartTime(startTime)
        return this
    }

    override fun endConnect(status: Int, e: Throwable?,
                            map: Map<String, String>?): ConnectTrackerImpl {
        checkNotFinished()
        builder.setStatusCode(status)
        builder.setError(e)
        return this
    }

    override fun finish(timestamp: Long): ConnectTrackerImpl {
        checkNotFinished()
        // Stores elapsed time, not a timestamp; for example, a begin at 1000 and a finish at 1340
        // give 340. Without beginConnect the start is 0.
        builder.setEndTime(timestamp - startTime)
        finished = true
        return this
    }

    override fun build(): BrpcRequestInfo? {
        // In release builds this only logs and still builds from the unfinished builder.
        if (!finished) {
            if (DebugConfig.isEnabled) {
                throw IllegalStateException("Finish track before get result.")
            } else {
                BLog.e("brpc.tracker", "Finish track before get result.")
            }
        }
        return builder.build()
    }

    fun setMetrics(metrics: ConnectMetrics): ConnectTrackerImpl {
        checkNotFinished()
        builder.setCallback(metrics)
        return this
    }

    private fun checkNotFinished() {
        if (finished) {
            if (DebugConfig.isEnabled) {
                throw IllegalStateException("This track cycle had finished")
            } else {
                BLog.e("brpc.tracker", "This track cycle had finished")
            }
        }
    }
}
