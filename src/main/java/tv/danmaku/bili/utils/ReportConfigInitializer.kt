/*
 * Installs the DebugConfig.Delegate that supplies reporting settings, identity values, JSON list
 * parsing and event tracking. isEnabled is fixed to false. Every other property getter is
 * re-evaluated on each access, pulling from BuvidProvider, InfoEyesUtils or the account. Tracked
 * events go to MisakaApm with their sampling arguments unchanged.
 */
package tv.danmaku.bili.utils

import android.app.Application
import app.player.BuvidProvider
import app.player.DebugConfig
import app.player.InfoEyesUtils
import com.alibaba.fastjson.JSON
import com.bilibili.lib.account.BiliAccount
import tv.danmaku.bili.report.platform.misaka.apm.api.MisakaApm

object ReportConfigInitializer {

    @JvmStatic
    fun init(app: Application) {
        DebugConfig.setDelegate(object : DebugConfig.Delegate {
            override val isEnabled: Boolean
                get() = false

            // The buvid is re-resolved on every read rather than cached.
            override val sessionId: String
                get() = BuvidProvider.getInstance().resolveBuvid()

            override val launchCount: Int
                get() = 6010600

            override val userId: String
                get() = InfoEyesUtils.getPackageChannel(app)

            override val deviceId: String
                get() = "android"

            override val appVersion: String
                get() = appVersion()

            // The value comes from the account's access key, and the property type allows it to be
            // null.
            override val extra: String?
                get() = BiliAccount.get(app).getAccessKey()

            override fun <T : Any> parseList(json: String, tClass: Class<T>): MutableList<T>? {
                // Parsing is done by fastjson's parseArray for the given element class.
                return JSON.parseArray(json, tClass)
            }

            override fun track(eventId: Long, values: Map<String, String>,
                               backup: Boolean, sampleRatio: Int,
                               sampling: () -> Boolean) {
                // The sample ratio and sampling lambda are forwarded as-is, so MisakaApm makes the
                // sampling decision.
                MisakaApm.reportSampled(eventId, values,
                        backup, sampleRatio, sampling)
            }
        })
    }

    private fun appVersion(): String {
        return ""
    }
}
