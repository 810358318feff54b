/*
 * Turns OkHttp call callbacks into CallMetrics setter calls and a ReportEvent built through
 * ReportBuilder. callStart opens the event and records the call start. The connection, request and
 * response callbacks fill the metrics. Status code, CDN headers and CDN address are captured when
 * response headers arrive. A zero-byte response body end, callEnd or callFailed then completes the
 * event and submits it. Because submit marks the event done, only the first of these reaches the
 * reporters.
 */
package tv.danmaku.bili.report.biz.api

import app.player.estimateSize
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

/**
 * OkHttp EventListener that collects per-request timing metrics and forwards
 * them to the report pipeline. Handles DNS, TLS, connection, request, and
 * response body timing.
 */
class MetricsEventListener : EventListener() {

    /**
     * Each listener owns one builder and one metrics object; the factory creates a new listener
     * for every call, so nothing here is shared between calls.
     */
    private val builder = ReportBuilder()
    private var metrics = CallMetrics()
    /**
     * Stays null if the call fails before response headers, and is submitted as null in that case.
     */
    private var responseHeaders: Map<String, String?>? = null
    /**
     * Remains unsetValue (-1) until response headers arrive.
     */
    private var statusCode = ReportDefaults.unsetValue

    override fun callStart(call: Call) {
        // Must run first, because ReportBuilder's event is lateinit and every later builder call
        // reads it.
        builder.start(call.request().url().toString())
            .setStartTime()
        metrics.setStartTime()
    }

    override fun dnsStart(call: Call, domainName: String) {
        metrics.setDnsStart()
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        metrics.setDnsEnd()
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        metrics.setConnectStart()
    }

    override fun secureConnectStart(call: Call) {
        metrics.setTlsStart()
    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        metrics.setTlsEnd()
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
    ) {
        metrics.setConnectEnd()
    }

    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ex: IOException,
    ) {
        // A failed connect still records the elapsed connect time.
        metrics.setConnectEnd(ex = ex)
    }

    override fun connectionAcquired(call: Call, connection: Connection) {}
    override fun connectionReleased(call: Call, connection: Connection) {}

    override fun requestHeadersStart(call: Call) {
        metrics.setRequestStart()
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        metrics.setRequestHeaderEnd(size = request.estimateSize())
    }

    override fun requestBodyStart(call: Call) {
        metrics.setRequestBodyStart()
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        metrics.setRequestBodyEnd(size = byteCount)
    }

    override fun responseHeadersStart(call: Call) {
        metrics.setResponseHeaderStart()
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        statusCode = response.code()
        // Header size comes from the OkHttp header byte count; the body size comes from byteCount
        // later.
        metrics.setResponseHeaderEnd(size = response.headers().byteCount())
        // The CDN address is read from the request tag, not from the response.
        metrics.setCdnAddr(CdnHeaders.extractCdnName(call.request().tag()))
        responseHeaders = CdnHeaders.extractHeaders(response)
    }

    override fun responseBodyStart(call: Call) {
        metrics.setResponseBodyStart()
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        metrics.setResponseBodyEnd(size = byteCount)
        // An empty body is reported here at once. The later callEnd calls submit again, but
        // nothing is sent because the event is already marked done.
        if (byteCount == 0L) {
            metrics.setConsumerEnd()
            builder.complete(statusCode, null, responseHeaders)
                .withMetrics(metrics)
                .setEndTime()
                .submit()
        }
    }

    override fun callEnd(call: Call) {
        metrics.setConsumerEnd()
        builder.complete(statusCode, null, responseHeaders)
            .withMetrics(metrics)
            .setEndTime()
            .submit()
    }

    override fun callFailed(call: Call, ioe: IOException) {
        metrics.setConsumerEnd()
        // A failure always reports unsetValue as the code, even if a status code arrived earlier.
        builder.complete(ReportDefaults.unsetValue, ioe, responseHeaders)
            .withMetrics(metrics)
            .setEndTime()
            .submit()
    }
}
