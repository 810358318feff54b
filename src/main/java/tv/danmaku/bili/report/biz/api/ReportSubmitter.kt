package tv.danmaku.bili.report.biz.api

import app.player.ApmFilter
import app.player.ErrorFilter
import app.player.EventProps
import app.player.EventReporter2
import tv.danmaku.bili.report.biz.api.misaka.apm.internal.ApmInternalHelper
import tv.danmaku.bili.report.platform.misaka.apm.api.MisakaApm

fun ReportBuilder.submit() {
    // Null when the event is already marked done, so nothing is submitted; it is done once submitted.
    getPendingEvent()?.let { event ->
        event.done = true
        submitEvent(event)
    }
}

private fun submitEvent(event: ReportEvent) {
    // Business-level CDN error reporting
    if (ErrorFilter.getInstance().shouldReport(event)) {
        // Runs before the URL check, so error reports are sent even for URLs without a scheme,
        // host or path.
        EventReporter2.reportWithFlag(
            false, 5,
            "track.ops.cdnerror.track",
            EventProps.buildReportMap(event)
        )
    }
    // APM metrics tracking
    if (!event.hasRequiredParts()) return

    // hasRequiredParts guarantees host and path are non-null here. A null filter id skips APM
    // reporting.
    val filterId = ApmFilter.resolveFilterId(event.host!!, event.path!!) ?: return

    MisakaApm.reportSampled(
        filterId,
        ApmInternalHelper.toTags(event)
    ) { true }
}
