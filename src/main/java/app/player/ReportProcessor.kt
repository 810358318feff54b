package app.player

import com.alibaba.fastjson.JSON
import com.bilibili.bilifeed.data.ReportParam
import tv.danmaku.android.log.BLog

class ReportProcessor : ClickProcessor {

    override fun process(data: ClickData): Boolean {
        if (data.item?.reportData != null) {
            try {
                val reportParam = JSON.parseObject<ReportParam>(data.item?.reportJson,
                    ReportParam::class.java)
                InfoEyesReporter2.reportEventWithArgs(reportParam.tableId, reportParam.params)
            } catch (e: Exception) {
                BLog.d("BiliReportProcessor", e.message)
            }
            // Claims the click whenever report data is present, even when parsing or reporting
            // threw and was only logged.
            return true
        }
        return false
    }
}
