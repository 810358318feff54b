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
            override fun isEnabled(): Boolean {
                return false
            }

            override fun getSessionId(): String {
                return BuvidProvider.getInstance().resolveBuvid()
            }

            override fun getLaunchCount(): Int {
                return 6010600
            }

            override fun getUserId(): String {
                return InfoEyesUtils.getPackageChannel(app)
            }

            override fun getDeviceId(): String {
                return "android"
            }

            override fun getAppVersion(): String {
                return appVersion()
            }

            override fun getExtra(): String? {
                return BiliAccount.get(app).getAccessKey()
            }

            override fun <T> parseList(json: String, tClass: Class<T>): MutableList<T>? {
                return JSON.parseArray(json, tClass)
            }

            override fun track(eventId: Long, values: MutableMap<String, String>,
                               backup: Boolean, sampleRatio: Int,
                               sampling: () -> Boolean) {
                MisakaApm.reportSampled(eventId, values,
                        backup, sampleRatio, sampling)
            }
        })
    }

    private fun appVersion(): String {
        return ""
    }
}
