/*
 * Turns a numeric tap plus a string map into an APM event and posts it with ApmPoster, and can
 * also write the pair to BLog. report and reportSampled send either right away on the calling
 * thread (sync) or by queuing the send through HandlerFactory. reportSampled always logs first and
 * sends only when its sampler returns true. The log defaults are public mutable fields, so any
 * caller can change them for every later log call.
 */
package tv.danmaku.bili.report.platform.misaka.apm.api

import android.support.annotation.WorkerThread
import app.player.ApmRequestFactory
import app.player.HandlerFactory
import kotlin.ReplaceWith
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import tv.danmaku.android.log.BLog
import tv.danmaku.bili.report.platform.misaka.apm.internal.http.ApmPoster

object MisakaApm {
    private const val REPORT_HOST = "apm-report.example"
    private const val REPORT_PATH = "/misaka/report"

    @JvmField
    var defaultDispatchType = 4

    @JvmField
    var defaultTag = "misaka.backup"

    /**
     * With tap 5 and a map of a=1 and b=2, this gives "5 [a=1, b=2]", with pairs in the map's own
     * iteration order.
     */
    @JvmField
    var defaultTransform: (Long, Map<String, String>) -> String = { l, map ->
        StringBuilder().apply {
            append(l)
            append(" ")
            append(map.toList().joinToString(prefix = "[", postfix = "]") { "${it.first}=${it.second}" })
        }.toString()
    }

    /**
     * Unlike reportSampled, this never writes to BLog, so callers must call log themselves.
     */
    @Deprecated("请使用更新的方法，可以自动增加log.", ReplaceWith("{@link MisakaApm#report"))
    @JvmStatic
    fun report(
        misakaTap: Long,
        data: Map<String, String>,
        sync: Boolean = false,
        dispatchType: Int = 1
    ) {
        if (sync) {
            sendNow(misakaTap, data)
        } else {
            HandlerFactory.post(dispatchType) {
                sendOn(MisakaApm, misakaTap, data)
            }
        }
    }

    @JvmStatic
    fun reportSampled(
        misakaTap: Long,
        data: Map<String, String>,
        sync: Boolean = false,
        dispatchType: Int = 1,
        sampler: () -> Boolean
    ) {
        log(misakaTap, data)

        // The sampler runs once per call, after logging, so events that are not sampled still
        // reach the log.
        if (sampler()) {
            if (sync) {
                sendNow(misakaTap, data)
            } else {
                HandlerFactory.post(dispatchType) {
                    sendOn(MisakaApm, misakaTap, data)
                }
            }
        }
    }

    @JvmStatic
    fun log(
        misakaTap: Long,
        data: Map<String, String>,
        dispatchType: Int = defaultDispatchType,
        tag: String = defaultTag,
        transform: (Long, Map<String, String>) -> String = defaultTransform
    ) {
        BLog.log(dispatchType,
            tag,
            transform(misakaTap, data)
        )
    }

    private fun sendOn(apm: MisakaApm, misakaTap: Long, data: Map<String, String>) {
        apm.sendNow(misakaTap, data)
    }

    /**
     * A sync send runs the network post on the caller's own thread.
     */
    @WorkerThread
    private fun sendNow(misakaTap: Long, data: Map<String, String>) {
        // When createEvent returns null, nothing is posted and no error is raised.
        ApmRequestFactory.createEvent(misakaTap, data)?.let { ApmPoster.post(it) }
    }

    /**
     * Both host and path must match the constants exactly.
     */
    fun isReportEndpoint(host: String, path: String) =
        host == REPORT_HOST && path == REPORT_PATH
}
