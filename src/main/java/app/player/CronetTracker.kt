package app.player

import com.bilibili.lib.brpc.internal.tracker.report.Target
import com.bilibili.lib.brpc.internal.tracker.report.report
import com.bilibili.lib.brpc.model.EngineType
import java.util.concurrent.Executor
import org.chromium.net.RequestFinishedInfo
import tv.danmaku.android.log.BLog

fun createCronetListener(): RequestFinishedInfo.Listener {
    // Callbacks run through DirectExecutor, which posts them to HandlerFactory instead of running
    // on the calling thread.
    return object: RequestFinishedInfo.Listener(DirectExecutor){
        override fun onRequestFinished(requestInfo: RequestFinishedInfo) {
            trackCronetRequest(requestInfo)
        }

        private fun trackCronetRequest(requestInfo: RequestFinishedInfo) {
            val tracker = ConnectTrackerImpl()
            val metrics = ConnectMetrics()
            val responseInfo = requestInfo.c()
            // A missing response is only logged, and the report still goes out with code -1.
            if (responseInfo == null) {
                BLog.efmt(
                    "brpc.grpc.track",
                    "onRequestFinished，response = null with %s.",
                    requestInfo.url
                )
            }
            val code = if ((responseInfo != null)) responseInfo.a() else -1
            val exception = requestInfo.d()
            // Stays 0, and the metrics stay unfilled, when no request metrics exist. The report is
            // still sent.
            var endTs: Long = 0
            val requestMetrics = requestInfo.b()
            if (requestInfo.b() == null) {
                BLog.efmt(
                    "brpc.grpc.track",
                    "onRequestFinished，metrics = null with %s.",
                    requestInfo.url
                )
            }
            if (requestMetrics != null) {
                metrics.callStart = toMillis(requestMetrics.a())
                metrics.dnsStart = toMillis(requestMetrics.b())
                metrics.recordDnsEnd(toMillis(requestMetrics.c()))
                metrics.connectStart = toMillis(requestMetrics.d())
                metrics.tlsStart = toMillis(requestMetrics.f())
                metrics.recordTlsEnd(toMillis(requestMetrics.g()))
                // The connect end is recorded together with the request's exception, which may be
                // null.
                metrics.recordConnectEnd(toMillis(requestMetrics.e()), exception)
                metrics.requestBodyStart = toMillis(requestMetrics.h())
                metrics.recordRequestTime(toMillis(requestMetrics.i()))
                val requestBytesCount = requestMetrics.m()
                // Absent byte counts are reported as 0.
                metrics.requestPackageSize = if ((requestBytesCount != null)) requestBytesCount else 0L
                metrics.responseEnd = toMillis(requestMetrics.j())
                val responseBytesCount = requestMetrics.n()
                metrics.responsePackageSize = if ((responseBytesCount != null)) responseBytesCount else 0L
                metrics.isSocketReused = requestMetrics.l()
                // This one timestamp is both the consumer start and the report's end time.
                endTs = toMillis(requestMetrics.k())
                metrics.recordConsumerStart(endTs)
            }
            // The chain's result is cast back to ConnectTrackerImpl. Any other builder type would
            // throw ClassCastException.
            val begin =
                tracker.initBuilder(EngineType.GRPC_HTTP2, requestInfo.url)
                    .setStartTime(metrics.callStart)
                    .endConnect(
                        code,
                        exception
                    )
                as ConnectTrackerImpl
            begin.setMetrics(metrics)
            begin.setEndTime(endTs)
            begin.report(Target.Network)
        }
    }
}

private object DirectExecutor : Executor{
    override fun execute(command: Runnable?) {
        HandlerFactory.post(2,command)
    }
}
