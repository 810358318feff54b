/*
 * Holds one call's report data. The URL is parsed once into scheme, host and path, any of which
 * may be null. Fields are filled by ReportBuilder, and done blocks a second submission.
 */
package tv.danmaku.bili.report.biz.api

import android.net.Uri

class ReportEvent(val url: String) {

    val scheme: String?
    val host: String?
    val path: String?

    var startTime = 0L
    var endTime = 0L
    var code = ReportDefaults.unsetValue
    var exception: Throwable? = null
    var metrics: CallMetrics? = null
    var headers: Map<String, String?>? = null
    @get:JvmName("isDone")
    var done: Boolean = false

    init {
        val uri = Uri.parse(url)
        this.scheme = uri.scheme
        this.host = uri.host
        this.path = uri.path
    }

    fun hasRequiredParts(): Boolean {
        return path != null && host != null && scheme != null
    }

    fun getCacheHeader(): String {
        // Returns an empty string when there are no headers, no X-Cache key, or a null value for
        // that key.
        return headers?.let { it.get("X-Cache") } ?: ""
    }

    fun describeError(): String {
        return if (exception != null) {
            errorMsg("connect error = ", exception)
        } else ""
    }
}
