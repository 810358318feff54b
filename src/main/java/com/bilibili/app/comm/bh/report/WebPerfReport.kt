/*
 * Collects timing marks and flags for one WebView page load in a shared singleton and sends them
 * as a tracking event through EventReporter2. Callers fill the public fields as the page
 * progresses, then call reportPerformance or reportOnCloseWithError; both send only when
 * isReportable passes, and once anything has been sent, every later call clears the fields,
 * whether it sent or not. reset clears the fields and the sent flag so the next load starts fresh;
 * the two report methods are synchronized, but direct field writes are not.
 */
package com.bilibili.app.comm.bh.report

import app.player.EventReporter2

class WebPerfReport private constructor() {

    /**
     * Stays true after the first send until reset, so later report calls keep wiping the fields
     * even when they send nothing.
     */
    private var reported = false

    var originUrl: String = ""
    var redirect: Boolean = false
    var errorType: String? = null
    var webviewType: Int = 0
    var containerInitStart: Long = 0
    var containerInitEnd: Long = 0
    var webviewInitStart: Long = 0
    var webviewInitEnd: Long = 0
    var loadStart: Long = 0
    var loadEnd: Long = 0
    var extra: String? = null
    var logicStart: Long = 0
    var logicEnd: Long = 0
    var offline: Int = 0

    fun reset() {
        clearFields()
        reported = false
    }

    fun clearFields() {
        originUrl = ""
        redirect = false
        errorType = null
        webviewType = 0
        containerInitStart = 0
        containerInitEnd = 0
        webviewInitStart = 0
        webviewInitEnd = 0
        loadStart = 0
        loadEnd = 0
        extra = null
        logicStart = 0
        logicEnd = 0
        offline = 0
    }

    @Synchronized
    fun reportPerformance(eventName: String?, paramMap: Map<String, String>) {
        if (isReportable()) {
            val param = LinkedHashMap<String, String?>()
            param["origin_url"] = originUrl
            param["is_redirect"] = redirect.toString()
            // A null errorType is sent as the text "null", since toString on a nullable value
            // gives that.
            param["error_type"] = errorType.toString()
            param["webview_type"] = webviewType.toString()
            param["container_init_start"] = containerInitStart.toString()
            param["container_init_end"] = containerInitEnd.toString()
            param["webview_init_start"] = webviewInitStart.toString()
            param["webview_init_end"] = webviewInitEnd.toString()
            param["load_start"] = loadStart.toString()
            param["load_end"] = loadEnd.toString()
            param["logic_start"] = logicStart.toString()
            param["logic_end"] = logicEnd.toString()
            param["extra"] = extra
            param["is_offline"] = offline.toString()
            // Caller entries are added last, so a key equal to a built-in one overwrites it.
            param.putAll(paramMap)

            // Null or blank event names fall back to the default tracking event.
            val name = if (eventName.isNullOrBlank()) "public.webview.bhperformance.track" else eventName
            EventReporter2.report(false, name, param)
            reported = true
        }
        if (reported) {
            clearFields()
        }
    }

    /**
     * Reports with the stored error type, or the text "null" when none is set.
     */
    fun reportOnClose() {
        reportOnCloseWithError(null)
    }

    @Synchronized
    fun reportOnCloseWithError(errorMsg: String?) {
        if (isReportable()) {
            val param = LinkedHashMap<String, String?>()
            param["origin_url"] = originUrl
            param["is_redirect"] = redirect.toString()
            // A non-blank errorMsg replaces the stored error type for this event only; the field
            // itself is not changed.
            param["error_type"] = if (errorMsg.isNullOrBlank()) errorType.toString() else errorMsg
            param["webview_type"] = webviewType.toString()
            param["container_init_start"] = containerInitStart.toString()
            param["container_init_end"] = containerInitEnd.toString()
            param["webview_init_start"] = webviewInitStart.toString()
            param["webview_init_end"] = webviewInitEnd.toString()
            param["load_start"] = loadStart.toString()
            param["load_end"] = loadEnd.toString()
            param["logic_start"] = logicStart.toString()
            param["logic_end"] = logicEnd.toString()
            param["extra"] = extra
            param["is_offline"] = offline.toString()
            // close_time is the wall-clock time in milliseconds at this call.
            param["close_time"] = System.currentTimeMillis().toString()

            EventReporter2.report(false, "public.webview.bhperformance.track", param)
            reported = true
        }
        if (reported) {
            clearFields()
        }
    }

    // Maps a WebView error code to the name sent in the report; unknown codes give null.
    fun setErrorFromCode(errorCode: Int?) {
        errorType = when (errorCode) {
            -1 -> "error_unknown"
            -2 -> "error_host_lookup"
            -3 -> "error_unsupported_auth_scheme"
            -4 -> "error_authentication"
            -5 -> "error_proxy_authentication"
            -6 -> "error_connect"
            -7 -> "error_io"
            -8 -> "error_timeout"
            -9 -> "error_redirect_loop"
            -10 -> "error_unsupported_scheme"
            -11 -> "error_failed_ssl_handshake"
            -12 -> "error_bad_url"
            -13 -> "error_file"
            -14 -> "error_file_not_found"
            -15 -> "error_too_many_requests"
            -16 -> "error_unsafe_resource"
            else -> null
        }
    }

    // Without an error, a report also needs a recorded load start.
    private fun isReportable(): Boolean {
        // For example, with originUrl set and loadStart still 0, a report goes out only if
        // errorType is set, such as "error_timeout" from code -8.
        return if (errorType.isNullOrBlank()) {
            originUrl.isNotBlank() && loadStart != 0L
        } else {
            originUrl.isNotBlank()
        }
    }

    /**
     * The holder object gives one lazily created instance per process, shared by all callers.
     */
    private object WebPerfReportHolder {
        private val instance = WebPerfReport()
        fun get(): WebPerfReport = instance
    }

    companion object {
        fun getInstance(): WebPerfReport = WebPerfReportHolder.get()
    }
}
