/*
 * Collects per-call timing and size numbers through paired calls, then copies them into a string
 * map. Each set method stores a raw timestamp, and the matching record method subtracts it to get
 * a duration, so a start call must come first; if it never ran, the duration is measured from 0.
 * Header and body sizes are summed into package totals, and the DNS and TLS durations decide the
 * socket reuse flag.
 */
package app.player

class ConnectMetrics {
    var callStart: Long = 0
        private set
    private var dnsStart: Long = 0
    private var dnsTime: Long = 0
    private var connectStart: Long = 0
    private var tlsStart: Long = 0
    private var tlsTime: Long = 0
    private var connectTime: Long = 0
    private var consumerTime: Long = 0

    fun setCallStart(timestamp: Long = currentTimeMillis()) {
        callStart = timestamp
    }

    fun setDnsStart(timestamp: Long = currentTimeMillis()) {
        dnsStart = timestamp
    }

    fun recordDnsEnd(timestamp: Long = currentTimeMillis()) {
        // Duration from the last setDnsStart; for example, a start at 100 and an end at 130 give
        // 30, which turns socketReused false below.
        dnsTime = timestamp - dnsStart
        // This is evaluated again after TLS ends, so whichever end runs last decides the flag.
        socketReused = isSocketReused()
    }

    fun setConnectStart(timestamp: Long = currentTimeMillis()) {
        connectStart = timestamp
    }

    fun setTlsStart(timestamp: Long = currentTimeMillis()) {
        tlsStart = timestamp
    }

    fun recordTlsEnd(timestamp: Long = currentTimeMillis()) {
        tlsTime = timestamp - tlsStart
        socketReused = isSocketReused()
    }

    fun recordConnectEnd(
            timestamp: Long = currentTimeMillis(),
            e: Exception? = null
    ) {
        connectTime = timestamp - connectStart
    }

    /**
     * Starts true and stays true unless DNS or TLS records a nonzero duration or setSocketReused
     * overrides it.
     */
    private var socketReused = true

    fun setSocketReused(reused: Boolean) {
        socketReused = reused
    }

    fun recordConsumerStart(timestamp: Long = currentTimeMillis()) {
        // Measured from callStart, not from its own start mark; for example, callStart 1000 and a
        // call here at 1420 give 420.
        consumerTime = timestamp - callStart
    }

    /**
     * requestEnd and responseEnd are the bases subtracted to get requestTime and responseTime, not
     * end marks.
     */
    private var requestStart: Long = 0
    private var requestHeaderTime: Long = 0
    private var requestBodyStart: Long = 0
    private var requestBodyTime: Long = 0
    private var requestEnd: Long = 0
    private var requestTime: Long = 0
    private var responseStart: Long = 0
    private var responseHeaderTime: Long = 0
    private var responseBodyStart: Long = 0
    private var responseBodyTime: Long = 0
    private var responseEnd: Long = 0
    private var responseTime: Long = 0

    fun setRequestStart(timestamp: Long = currentTimeMillis()) {
        requestEnd = timestamp
        requestStart = requestEnd
    }

    fun recordRequestHeaders(
            timestamp: Long = currentTimeMillis(),
            size: Long
    ) {
        requestHeaderTime = timestamp - requestStart
        requestHeaderSize = size
        // Recomputed from both parts, so the total is right whatever order headers and body are
        // recorded in.
        requestPackageSize = requestPackageTotal()
    }

    fun setResponseStart(timestamp: Long = currentTimeMillis()) {
        requestBodyStart = timestamp
    }

    fun recordRequestBody(
            timestamp: Long = currentTimeMillis(),
            size: Long
    ) {
        requestBodyTime = timestamp - requestBodyStart
        requestBodySize = size
        requestPackageSize = requestPackageTotal()
        // Request time runs from the header start to the body end; for example, 1000 to 1250 gives
        // 250. It stays 0 unless this or recordRequestTime runs.
        requestTime = timestamp - requestEnd
    }

    fun setRequestEnd(timestamp: Long = currentTimeMillis()) {
        // Sets both the response header start and the base for responseTime.
        responseEnd = timestamp
        responseStart = responseEnd
    }

    fun recordResponseHeaders(
            timestamp: Long = currentTimeMillis(),
            size: Long
    ) {
        responseHeaderTime = timestamp - responseStart
        responseHeaderSize = size
        responsePackageSize = responsePackageTotal()
    }

    fun setResponseBodyStart(timestamp: Long = currentTimeMillis()) {
        responseBodyStart = timestamp
    }

    fun recordResponseBody(
            timestamp: Long = currentTimeMillis(),
            size: Long
    ) {
        responseBodyTime = timestamp - responseBodyStart
        responseBodySize = size
        responsePackageSize = responsePackageTotal()
        // Response time runs from the response header start to the body end; for example, 2000 to
        // 2600 gives 600.
        responseTime = timestamp - responseEnd
    }

    private fun isSocketReused(): Boolean {
        // True only when neither DNS nor TLS took any measured time.
        return dnsTime == 0L && tlsTime == 0L
    }

    private var requestHeaderSize: Long = 0
    private var requestBodySize: Long = 0
    /**
     * Initialized from the two size fields declared just above, so it starts at 0.
     */
    private var requestPackageSize = requestHeaderSize + requestBodySize
    private var responseHeaderSize: Long = 0
    private var responseBodySize: Long = 0
    private var responsePackageSize = responseHeaderSize + responseBodySize

    private fun requestPackageTotal(): Long {
        return requestBodySize + requestHeaderSize
    }

    private fun responsePackageTotal(): Long {
        return responseBodySize + responseHeaderSize
    }

    /**
     * These setters supply the bases and totals directly. A later header or body record recomputes
     * the package totals over a set value.
     */
    fun setRequestBodyStart(timestamp: Long) {
        requestEnd = timestamp
    }

    fun recordRequestTime(timestamp: Long) {
        requestTime = timestamp - requestEnd
    }

    fun setResponseEnd(timestamp: Long) {
        responseEnd = timestamp
    }

    fun recordResponseTime(timestamp: Long) {
        responseTime = timestamp - responseEnd
    }

    fun setRequestPackageSize(size: Long) {
        requestPackageSize = size
    }

    fun setResponsePackageSize(size: Long) {
        responsePackageSize = size
    }

    fun toMap(map: MutableMap<String, String>) {
        // Writes into the caller's map and replaces existing values under these keys; a phase that
        // never ran is written as 0.
        map["request_package_size"] = requestPackageSize.toString()
        map["response_package_size"] = responsePackageSize.toString()
        map["dns_time"] = dnsTime.toString()
        map["tls_time"] = tlsTime.toString()
        map["connect_time"] = connectTime.toString()
        map["request_time"] = requestTime.toString()
        map["response_time"] = responseTime.toString()
        // Reported as an integer through toInt, not as true or false.
        map["socket_reused"] = socketReused.toInt().toString()
        map["consumer_time"] = consumerTime.toString()
    }
}
