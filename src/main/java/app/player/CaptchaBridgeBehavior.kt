/*
 * Receives the solved captcha result from the web bridge, closes the captcha dialog and passes the
 * result Base64-encoded to the caller's CaptchaCallback. It then reports a success event tagged
 * with the room id, captcha type and danmu. The danmu is optional and is set by chaining setDanmu
 * after construction. If it is never set, null goes into both the log line and the report.
 */
package app.player

import android.support.v4.app.FragmentActivity
import android.util.Base64
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import tv.danmaku.android.log.BLog

class CaptchaBridgeBehavior constructor(private val activity:FragmentActivity, private val callback : CaptchaCallback, private val roomId: String, private val captchaType: String) : CaptchaHandler.CaptchaBehavior {

    private var captchaDanmu: String? = null

    /**
     * Returns this so it can be chained onto the constructor. It must be set before the result
     * arrives to appear in the log and report.
     */
    fun setDanmu(danmu: String): CaptchaBridgeBehavior {
        this.captchaDanmu = danmu
        return this
    }

    override fun onPageReady() {

    }

    override fun onCaptchaResult(data: String) {
        BLog.i(
            "LiveCaptchaTag",
            "LiveCaptchaBridgeBehavior " + "-> onCaptchaResult" + "roomId:$roomId, type:$captchaType, danmu:$captchaDanmu"
        )
        // Removal of the dialog is scheduled before the callback runs.
        dismissDialog()
        // The result string's bytes are Base64-encoded with DEFAULT flags, which wrap long output
        // and end with a newline.
        callback.onCodeReady(Base64.encodeToString(data.toByteArray(),Base64.DEFAULT))
        val params = ReporterMap()
        params.addParams("roomid", roomId)
        params.addParams("type", captchaType)
        params.addParams("danmu", captchaDanmu)
        LiveEventReporter.reportCommonEvent("room_identifying_code_success_click", params)
    }

    override fun isAlive(): Boolean {
        return activity.isFinishing
    }

    private fun dismissDialog() {
        // No fragment transaction is attempted on an activity that is already finishing.
        if (activity.isFinishing) {
            return
        }
        // Uses the same tag CaptchaDialogManager adds the dialog under. commitAllowingStateLoss
        // lets the removal go ahead even after the activity's state has been saved.
        val captchaFragment = activity.supportFragmentManager.findFragmentByTag("LiveCaptchaDialog")
        if (captchaFragment != null) {
            activity.supportFragmentManager.beginTransaction()
                .remove(captchaFragment)
                .commitAllowingStateLoss()
        }
    }
}
