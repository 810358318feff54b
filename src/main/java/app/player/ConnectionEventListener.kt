/*
 * Turns OkHttp call events into one tracker report per call. callStart opens the tracker with the
 * request URL. The connection, request and response events feed a ConnectMetrics instance. The
 * call closes by finishing the tracker with the metrics attached and reporting it to
 * Target.Network. That happens at responseBodyEnd when the body is empty, otherwise at callEnd, or
 * at callFailed with status -1 and the exception. The tracker and metrics are fields, and
 * ListenerFactory creates a new instance for each call.
 */
package app.player

import com.bilibili.lib.brpc.internal.tracker.report.Target
import com.bilibili.lib.brpc.internal.tracker.report.report
import com.bilibili.lib.brpc.model.EngineType
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

class ConnectionEventListener : EventListener() {
    private val tracker: ConnectTrackerImpl = ConnectTrackerImpl()
    private var metrics: ConnectMetrics = ConnectMetrics()
    /**
     * Stays -1 until response headers arrive, so a call that ends earlier reports -1.
     */
    private var responseCode: Int = -1
    /**
     * Set when responseBodyEnd has already reported, so callEnd does not finish the tracker a
     * second time.
     */
    private var reported: Boolean = false

    override fun callStart(call: Call) {
        tracker.setEngine(EngineType.OKHTTP_HTTP1_1, call.request().url().toString())
                .beginConnect()
        metrics.setCallStart()
    }

    override fun dnsStart(call: Call, domainName: String) {
        metrics.setDnsStart()
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        metrics.recordDnsEnd()
    }

    override fun connectStart(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy
    ) {
        metrics.setConnectStart()
    }

    override fun secureConnectStart(call: Call) {
        metrics.setTlsStart()
    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        metrics.recordTlsEnd()
    }

    override fun connectEnd(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy,
            protocol: Protocol?
    ) {
        metrics.recordConnectEnd()
    }

    override fun connectFailed(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy,
            protocol: Protocol?,
            ioe: IOException
    ) {
        metrics.recordConnectEnd(e = ioe)
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
    }

    override fun connectionReleased(call: Call, connection: Connection) {
    }

    override fun requestHeadersStart(call: Call) {
        metrics.setRequestStart()
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        metrics.recordRequestHeaders(size = request.estimateSize())
    }

    override fun requestBodyStart(call: Call) {
        // setResponseStart stores the request body start in metrics, pairing with
        // recordRequestBody below.
        metrics.setResponseStart()
    }

    override fun requestBodyEnd(call: Call, bytesRequestBody: Long) {
        metrics.recordRequestBody(size = bytesRequestBody)
    }

    override fun responseHeadersStart(call: Call) {
        // setRequestEnd marks the response header start, the base for response header time and
        // total response time.
        metrics.setRequestEnd()
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        responseCode = response.code()
        metrics.recordResponseHeaders(size = response.headers().byteCount())
    }

    override fun responseBodyStart(call: Call) {
        metrics.setResponseBodyStart()
    }

    override fun responseBodyEnd(call: Call, bytesResponseBody: Long) {
        metrics.recordResponseBody(size = bytesResponseBody)
        // An empty body is reported here right away instead of waiting for callEnd.
        if (bytesResponseBody == 0L) {
            reported = true
            metrics.recordConsumerStart()
            tracker.endConnect(responseCode)
                    .setMetrics(metrics).finish().report(Target.Network)
        }
    }

    override fun callEnd(call: Call) {
        if (reported) return
        // Here consumer_time spans from callStart to the end of the call.
        metrics.recordConsumerStart()
        tracker.endConnect(responseCode)
                .setMetrics(metrics).finish().report(Target.Network)
    }

    override fun callFailed(call: Call, ioe: IOException) {
        metrics.recordConsumerStart()
        tracker.endConnect(-1, ioe)
                .setMetrics(metrics).finish().report(Target.Network)
    }
}
