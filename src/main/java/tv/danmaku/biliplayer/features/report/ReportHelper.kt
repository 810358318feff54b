/*
 * Posts player analytics events for the quality menu, the quality login hint, clarity switches and
 * the playback speed reminder. Each method sends its events through the given adapter's postEvent.
 * Most send a "BasePlayerEventFullInfoEyesV2" event, a "BasePlayerEventNeuronsReportEvent"
 * wrapping a NeuronsEvent, or both. A null adapter turns those posts into no-ops, and no state is
 * kept between calls.
 */
package tv.danmaku.biliplayer.features.report

import android.net.Uri
import android.support.annotation.Keep
import app.player.NeuronsEventReporter
import com.alibaba.fastjson.JSONObject
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter

class ReportHelper {
    object PlayerEventReporter {
        fun reportQualityItemClick(adapter: PlayerAdapter?, before: String?, result: String?) {
            val report = QualityReport()
            report.before = before
            report.result = result
            // The report is serialized by fastjson: before "720P" and result "1080P" become a JSON
            // object with those two fields, which is then percent-encoded by Uri.encode as the
            // last postEvent argument.
            val objJson = JSONObject.toJSON(report)
            // The event is posted only when both the adapter and the serialized JSON are non-null.
            adapter?.let {
                objJson?.let {
                    adapter?.postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_quality_menu_item_click", "click", "", Uri.encode(objJson.toString()))
                }
            }
        }

        fun reportQualityMenuClick(adapter: PlayerAdapter?, what: String?) {
            // The caller's what value goes in the slot that the other legacy events leave empty.
            adapter?.postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_quality_menu_click", "click", what, "")
            adapter?.postEvent("BasePlayerEventNeuronsReportEvent", NeuronsEvents.NeuronsEvent("player.player.quality.0.player"))
        }

        fun reportLoginHintShow(adapter: PlayerAdapter?) {
            adapter?.postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_picquality_loginhint_show", "show", "", "")
            // This call does not go through the adapter, so it runs even when adapter is null.
            NeuronsEventReporter.reportQualityToast()
        }

        fun reportLoginHintLoginClick(adapter: PlayerAdapter?) {
            adapter?.postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_picquality_loginhint_login_click", "click", "", "")
            adapter?.postEvent("BasePlayerEventNeuronsReportEvent", NeuronsEvents.NeuronsEvent("player.player.toast-quality.login.player"))
        }

        fun reportLoginHintCloseClick(adapter: PlayerAdapter?) {
            adapter?.postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_picquality_loginhint_close_click", "click", "", "")
            adapter?.postEvent("BasePlayerEventNeuronsReportEvent", NeuronsEvents.NeuronsEvent("player.player.toast-quality.close.player"))
        }

        fun reportClaritySwitch(adapter: PlayerAdapter?, targetClarity: String, before: Int, result: Int) {
            // before and result are quality numbers sent as strings under before_qn and target_qn,
            // next to the targetClarity label.
            adapter?.postEvent("BasePlayerEventNeuronsReportEvent",
                NeuronsEvents.NeuronsEvent("player.player.switch-clarity.0.player", "target_clarity", targetClarity, "before_qn", before.toString(), "target_qn", result.toString()))
        }

        fun reportSpeedRemindShow(adapter: PlayerAdapter?) {
            adapter?.postEvent("BasePlayerEventNeuronsReportEvent", NeuronsEvents.NeuronsEvent("player.player.switch-speed.remind.show"))
        }

        fun reportSpeedRemindClick(adapter: PlayerAdapter?, isOpenMention: Boolean) {
            // The switch attribute is "1" when the reminder is being opened and "2" otherwise.
            adapter?.postEvent("BasePlayerEventNeuronsReportEvent", NeuronsEvents.NeuronsEvent("player.player.switch-speed.remind.click", "switch", if (isOpenMention) "1" else "2"))
        }
    }

    @Keep
    private class QualityReport {
        var before: String? = null
        var result: String? = null
    }

    companion object
}
