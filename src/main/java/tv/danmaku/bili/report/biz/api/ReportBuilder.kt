/*
 * Builds one ReportEvent in chained steps. start must be called first. setStartTime records the
 * base, complete and withMetrics fill in results, and setEndTime stores the elapsed time.
 * getPendingEvent hands the event out only while it is not done.
 */
package tv.danmaku.bili.report.biz.api

import app.player.currentTimeMillis

class ReportBuilder {

    private lateinit var event: ReportEvent
    private var startTime: Long = 0

    fun start(url: String): ReportBuilder {
        event = ReportEvent(url)
        return this
    }

    fun setStartTime(time: Long = currentTimeMillis()): ReportBuilder {
        startTime = time
        event.startTime = time
        return this
    }

    fun complete(
        code: Int,
        ex: Throwable?,
        headers: Map<String, String?>?,
    ): ReportBuilder {
        event.code = code
        event.exception = ex
        event.headers = headers
        return this
    }

    fun withMetrics(metrics: CallMetrics): ReportBuilder {
        event.metrics = metrics
        return this
    }

    fun setEndTime(time: Long = currentTimeMillis()): ReportBuilder {
        // This stores a duration, not a timestamp: a start of 1000 and an end of 1450 give 450.
        event.endTime = time - startTime
        return this
    }

    fun getPendingEvent(): ReportEvent? {
        return if (event.done) null else event
    }
}
