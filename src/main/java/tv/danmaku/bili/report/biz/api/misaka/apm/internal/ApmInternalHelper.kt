package tv.danmaku.bili.report.biz.api.misaka.apm.internal

import tv.danmaku.bili.report.biz.api.ReportEvent

object ApmInternalHelper {
    /** The APM event of a finished call: where it went, how it ended and its timings. */
    @JvmStatic
    fun toTags(event: ReportEvent): Map<String, String> {
        val tags = HashMap<String, String>()
        tags["scheme"] = event.scheme ?: ""
        tags["host"] = event.host ?: ""
        tags["path"] = event.path ?: ""
        tags["code"] = event.code.toString()
        tags["total_time"] = event.endTime.toString()
        tags["x_cache"] = event.getCacheHeader()
        tags["error"] = event.describeError()
        event.metrics?.addTo(tags)
        return tags
    }
}
