/*
 * Collects the timing and size figures for one HTTP call as a series of start/end setters, each
 * storing a timestamp or turning it into a duration against the matching start. Start setters must
 * run before their end setters; otherwise the duration is measured from 0 and equals the raw
 * timestamp. Package sizes are recomputed whenever a header or body size arrives. socketReused is
 * re-evaluated after DNS and TLS. addTo later copies everything into a string map for reporting.
 */
package tv.danmaku.bili.report.biz.api

import app.player.currentTimeMillis
import app.player.toInt

/**
 * Per-call timings in currentTimeMillis() units. Each duration is an end timestamp minus the matching
 * start recorded earlier on this instance.
 */
class CallMetrics {

    // DNS
    private var dnsStart: Long = 0
    private var dnsTime: Long = 0

    // TLS
    private var tlsStart: Long = 0
    private var tlsTime: Long = 0

    // Connect
    private var connectStart: Long = 0
    private var connectTime: Long = 0

    // Call and request/response timing
    private var startTime: Long = 0
    private var requestTime: Long = 0
    /**
     * Common base for requestTime, set together with requestHeaderStart, so requestTime covers
     * headers and body: a start at 1000 and a body end at 1300 give 300.
     */
    private var requestTimeBase: Long = 0
    private var responseTime: Long = 0
    private var responseStart: Long = 0
    /**
     * Runs from startTime to setConsumerEnd, so it spans the whole call, connection and transfer
     * included.
     */
    private var consumerTime: Long = 0

    // Request header/body timing
    private var requestHeaderStart: Long = 0
    private var requestHeaderTime: Long = 0
    private var requestBodyStart: Long = 0
    private var requestBodyTime: Long = 0

    // Response header/body timing
    private var responseHeaderStart: Long = 0
    private var responseHeaderTime: Long = 0
    private var responseBodyStart: Long = 0
    private var responseBodyTime: Long = 0

    // Sizes
    private var requestHeaderSize: Long = 0
    private var requestBodySize: Long = 0
    /**
     * The initializer adds two zeros, so this is 0 until a size setter recomputes it. The total is
     * stored, not derived when read.
     */
    private var requestPackageSize = requestHeaderSize + requestBodySize
    private var responseHeaderSize: Long = 0
    private var responseBodySize: Long = 0
    private var responsePackageSize = responseHeaderSize + responseBodySize

    // State
    private var socketReused: Boolean = true
    private var cdnAddr: String? = null

    fun setStartTime(time: Long = currentTimeMillis()) {
        startTime = time
    }

    fun setDnsStart(time: Long = currentTimeMillis()) { dnsStart = time }
    fun setDnsEnd(time: Long = currentTimeMillis()) {
        dnsTime = time - dnsStart
        // socketReused starts true, so a call that never reaches a DNS or TLS end keeps reporting
        // true.
        socketReused = isSocketReused()
    }

    fun setConnectStart(time: Long = currentTimeMillis()) { connectStart = time }
    fun setTlsStart(time: Long = currentTimeMillis()) { tlsStart = time }
    fun setTlsEnd(time: Long = currentTimeMillis()) {
        tlsTime = time - tlsStart
        socketReused = isSocketReused()
    }

    fun setConnectEnd(time: Long = currentTimeMillis(), ex: Exception? = null) {
        connectTime = time - connectStart
    }

    fun setConsumerEnd(time: Long = currentTimeMillis()) {
        consumerTime = time - startTime
    }

    fun setCdnAddr(addr: String?) {
        cdnAddr = addr
    }

    fun setRequestStart(time: Long = currentTimeMillis()) {
        requestHeaderStart = time
        requestTimeBase = time
    }

    fun setRequestHeaderEnd(time: Long = currentTimeMillis(), size: Long) {
        requestHeaderTime = time - requestHeaderStart
        requestHeaderSize = size
        // Recomputed here and again after the body, so the total is right in either order. A
        // request with no body reports only the header size.
        requestPackageSize = getRequestPackageSize()
    }

    fun setRequestBodyStart(time: Long = currentTimeMillis()) { requestBodyStart = time }

    fun setRequestBodyEnd(time: Long = currentTimeMillis(), size: Long) {
        requestBodyTime = time - requestBodyStart
        requestBodySize = size
        requestPackageSize = getRequestPackageSize()
        // requestTime stays 0 when no body end event fires, such as for a request without a body.
        requestTime = time - requestTimeBase
    }

    fun setResponseHeaderStart(time: Long = currentTimeMillis()) {
        responseHeaderStart = time
        // responseStart keeps the header start separately, so responseTime can span headers plus
        // body after responseHeaderStart is reused.
        responseStart = time
    }

    fun setResponseHeaderEnd(time: Long = currentTimeMillis(), size: Long) {
        responseHeaderTime = time - responseHeaderStart
        responseHeaderSize = size
        responsePackageSize = getResponsePackageSize()
    }

    fun setResponseBodyStart(time: Long = currentTimeMillis()) { responseBodyStart = time }

    fun setResponseBodyEnd(time: Long = currentTimeMillis(), size: Long) {
        responseBodyTime = time - responseBodyStart
        responseBodySize = size
        responsePackageSize = getResponsePackageSize()
        responseTime = time - responseStart
    }

    /**
     * Both durations must be exactly 0. A DNS lookup whose start and end share a timestamp, such
     * as 1000 and 1000, also gives dnsTime 0 and counts as reused if no TLS time is set.
     */
    private fun isSocketReused(): Boolean {
        // Socket was reused if neither DNS nor TLS happened for this call
        return dnsTime == 0L && tlsTime == 0L
    }

    private fun getRequestPackageSize() = requestBodySize + requestHeaderSize
    private fun getResponsePackageSize() = responseBodySize + responseHeaderSize

    /**
     * Writes ten keys, every one always present. Durations that never got their end call are
     * reported as 0.
     */
    fun addTo(map: MutableMap<String, String>) {
        map.put("request_package_size", requestPackageSize.toString())
        map.put("response_package_size", responsePackageSize.toString())
        map.put("dns_time", dnsTime.toString())
        map.put("tls_time", tlsTime.toString())
        map.put("connect_time", connectTime.toString())
        map.put("request_time", requestTime.toString())
        map.put("response_time", responseTime.toString())
        map.put("socket_reused", socketReused.toInt().toString())
        map.put("consumer_time", consumerTime.toString())
        // A null CDN address is written as an empty string, so the key is never missing.
        map.put("cdn_addr", cdnAddr ?: "")
    }
}
