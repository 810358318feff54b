/*
 * Reports a ConnectTracker's request. Nothing is sent when build returns null. Otherwise the
 * parameters go to DebugConfig.track under a task id chosen by target, gated by the host and path
 * sampling decision. They are also logged as [key=value] pairs.
 */
package com.bilibili.lib.brpc.internal.tracker.report

import app.player.BrpcRequestInfo
import app.player.ConnectTracker
import app.player.DebugConfig
import com.bilibili.lib.brpc.internal.tracker.sample.shouldSample
import tv.danmaku.android.log.BLog

fun ConnectTracker.report(type: Target) {
    this.build()?.let { reportEvent(type, it) }
}

private fun reportEvent(type: Target, event: BrpcRequestInfo) {
    val params = event.buildParams(type)
    val taskId = when (type) {
        Target.Network -> 100001L
        Target.Rpc -> 100014L
    }
    DebugConfig.track(taskId, params) {
        // 仅 sample
        shouldSample(event.host, event.path)
    }
    BLog.vfmt("brpc.reporter", "%d %s",
            taskId,
            params.toList().joinToString(prefix = "[", postfix = "]") { "${it.first}=${it.second}" })
}
