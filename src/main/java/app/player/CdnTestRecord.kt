package app.player

/**
 * One CDN test's outcome, filled in as the test runs: the url, when it started, the HTTP code (-1
 * when the request failed), how long it took and the failure; reported as a flat map.
 */
class CdnTestRecord(private val url: String) {
    private var startTime = 0L
    private var code = 0
    private var duration = 0L
    private var error: Throwable? = null

    fun startTime(time: Long) = apply { startTime = time }

    fun code(code: Int) = apply { this.code = code }

    fun duration(duration: Long) = apply { this.duration = duration }

    fun error(error: Throwable) = apply { this.error = error }

    fun build(): Result = Result(url, startTime, code, duration, error?.toString() ?: "")

    class Result(val url: String, val startTime: Long, val code: Int, val duration: Long, val error: String) {
        fun toMap(): Map<String, String> = mapOf(
            "url" to url,
            "start_time" to startTime.toString(),
            "code" to code.toString(),
            "duration" to duration.toString(),
            "error" to error
        )
    }
}
