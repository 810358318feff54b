/*
 * Handles an event whose view carries an action parameter by parsing it as JSON into a ReportParam
 * and reporting its table id and params through InfoEyesReporter2.
 */
package app.player

import com.alibaba.fastjson.JSON
import com.bilibili.bilifeed.data.ReportParam
import com.tmall.wireless.vaf.virtualview.event.EventData
import com.tmall.wireless.vaf.virtualview.event.IEventProcessor
import tv.danmaku.android.log.BLog

class ReportProcessor : IEventProcessor {

    override fun process(data: EventData): Boolean {
        if (data.mVB?.actionParam != null) {
            try {
                val reportParam = JSON.parseObject<ReportParam>(data.mVB?.actionParam,
                    ReportParam::class.java)
                InfoEyesReporter2.reportEventWithArgs(reportParam.tableId, reportParam.params)
            } catch (e: Exception) {
                BLog.d("BiliReportProcessor", e.message)
            }
            // Parse or report failures are only logged and the event still counts as handled,
            // while events without the parameter return false.
            return true
        }
        return false
    }
}
