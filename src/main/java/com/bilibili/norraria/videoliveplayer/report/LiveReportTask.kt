/*
 * Collects one report's fields through ReportBuilder, which writes straight into its own private
 * task, and send() hands that task to the inherited report(). Every builder creates a fresh task,
 * so fields never carry over from one report to the next.
 */
package com.bilibili.norraria.videoliveplayer.report

import android.net.Uri
import com.alibaba.fastjson.JSON
import com.bilibili.norraria.videoliveplayer.report.tasks.BaseReportTask

/**
 * 线上上报
 */
class LiveReportTask : BaseReportTask() {
    private var eventId = ""
    private var msg = ""
    private var extra1 = ""
    private var extra2 = ""
    private var extra3 = ""

    override fun getEventId() = "000277"

    /**
     * The array is positional: the event id comes first, then a fixed tag, the message, the
     * current visit id and the three extras. extra1 and extra2 have no setter, so they are always
     * sent empty.
     */
    override fun getParams(): Array<String> {
        return arrayOf(
                eventId,
                "live-rd",
                msg,
                LiveVisitIdHelper.getInstance().visitId,
                extra1,
                extra2,
                extra3)
    }

    class ReportBuilder {
        private val task = LiveReportTask()
        fun setEventId(eventId: String): ReportBuilder {
            task.eventId = eventId
            return this
        }

        fun setParams(reporterMap: ReporterMap): ReportBuilder {
            // setParams and setMsg both write msg, so whichever is called last wins. setParams
            // stores the map as URL-encoded JSON.
            task.msg = Uri.encode(JSON.toJSONString(reporterMap))
            return this
        }

        fun setMsg(msg: String): ReportBuilder {
            task.msg = msg
            return this
        }

        fun setExtra3(args4: String): ReportBuilder {
            task.extra3 = args4
            return this
        }

        fun send() {
            task.report()
        }
    }
}
