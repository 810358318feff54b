/*
 * Turns each finished Cronet request into a connect-tracker record and reports it to the network
 * target. Cronet hands the finished-request info to the listener through DirectExecutor, which
 * posts the work to HandlerFactory. The listener copies Cronet's timing and byte counts into a
 * ConnectMetrics. It then runs the tracker through engine, connect start, connect end, metrics,
 * finish and report, in that order.
 */
package app.player

import com.bilibili.lib.brpc.internal.tracker.report.Target
import com.bilibili.lib.brpc.internal.tracker.report.report
import com.bilibili.lib.brpc.model.EngineType
import java.util.concurrent.Executor
import org.chromium.net.RequestFinishedInfo
import tv.danmaku.android.log.BLog

fun createCronetListener(): RequestFinishedInfo.Listener {
    return object: RequestFinishedInfo.Listener(DirectExecutor){
        override fun onRequestFinished(requestInfo: RequestFinishedInfo) {
            trackCronetRequest(requestInfo)
        }

        private fun trackCronetRequest(requestInfo: RequestFinishedInfo) {
            val tracker = ConnectTrackerImpl()
            val metrics = ConnectMetrics()
            val responseInfo = requestInfo.responseInfo
            // A missing response is only logged. Tracking still goes ahead, with -1 standing in
            // for the HTTP status.
            if (responseInfo == null) {
                BLog.efmt(
                    "brpc.grpc.track",
                    "onRequestFinished，response = null with %s.",
                    requestInfo.url
                )
            }
            val code = if ((responseInfo != null)) responseInfo.httpStatusCode else -1
            val exception = requestInfo.exception
            // Remains 0 when Cronet gives no metrics, and finish then receives 0 as the end time.
            var endTs: Long = 0
            val requestMetrics = requestInfo.metrics
            if (requestInfo.metrics == null) {
                BLog.efmt(
                    "brpc.grpc.track",
                    "onRequestFinished，metrics = null with %s.",
                    requestInfo.url
                )
            }
            // Each Cronet timestamp is converted to epoch milliseconds before it is stored. The
            // exception goes with the connect end, so a failed request is marked at that step.
            if (requestMetrics != null) {
                metrics.setCallStart(requestMetrics.requestStart.toMillis())
                metrics.setDnsStart(requestMetrics.dnsStart.toMillis())
                metrics.recordDnsEnd(requestMetrics.dnsEnd.toMillis())
                metrics.setConnectStart(requestMetrics.connectStart.toMillis())
                metrics.setTlsStart(requestMetrics.sslStart.toMillis())
                metrics.recordTlsEnd(requestMetrics.sslEnd.toMillis())
                metrics.recordConnectEnd(requestMetrics.connectEnd.toMillis(), exception)
                metrics.setRequestBodyStart(requestMetrics.sendingStart.toMillis())
                metrics.recordRequestTime(requestMetrics.sendingEnd.toMillis())
                val requestBytesCount = requestMetrics.sentByteCount
                // Cronet may report no byte counts, and a missing count is stored as 0 rather than
                // null.
                metrics.setRequestPackageSize(if ((requestBytesCount != null)) requestBytesCount else 0L)
                metrics.setResponseEnd(requestMetrics.responseStart.toMillis())
                val responseBytesCount = requestMetrics.receivedByteCount
                metrics.setResponsePackageSize(if ((responseBytesCount != null)) responseBytesCount else 0L)
                metrics.setSocketReused(requestMetrics.socketReused)
                endTs = requestMetrics.requestEnd.toMillis()
                metrics.recordConsumerStart(endTs)
            }
            // The chain starts the connect at metrics.callStart, which is filled in only when
            // metrics exist. The cast expects endConnect to return the same ConnectTrackerImpl
            // created above.
            val begin =
                tracker.setEngine(EngineType.GRPC_HTTP2, requestInfo.url)
                    .beginConnect(metrics.callStart)
                    .endConnect(
                        code,
                        exception
                    )
                as ConnectTrackerImpl
            begin.setMetrics(metrics)
            // Finishes at Cronet's request end time and then reports the record.
            begin.finish(endTs)
            begin.report(Target.Network)
        }
    }
}

private object DirectExecutor : Executor{
    override fun execute(command: Runnable?) {
        HandlerFactory.post(2,command)
    }
}
