/*
 * Registers the BiliConfig.ConfigProvider that supplies channel, build number, app key, app secret
 * and extra request parameters. Most values are constants or read from InfoEyesUtils. The
 * teenagerMode flag is captured once at init. A single extraParams map lives as long as the
 * provider and is refilled on every getExtraParams call.
 */
package tv.danmaku.bili.utils

import android.app.Application
import app.player.InfoEyesUtils
import app.player.TeenagerModeManager
import com.bilibili.api.BiliConfig
import com.bilibili.app.lib.abtest.AbTestManager

object BiliApiInitializer {

    @JvmStatic
    fun init(app: Application, teenagerMode: Boolean) {
        BiliConfig.setProvider(object : BiliConfig.ConfigProvider {
            // Entries are never removed from this map, so any key written once, including
            // teenager-mode keys, stays for later requests.
            private val extraParams = HashMap<String, String>(1)

            override fun getChannel(): String {
                return "Mozilla/5.0 BiliDroid/5.47.0 (dev@mail.example)"
            }

            override fun getBuildNumber(): Int {
                return 6010600
            }

            override fun getAppKey(): String {
                return InfoEyesUtils.getPackageChannel(app)
            }

            override fun getAppSecret(): String {
                return "android"
            }

            override fun getExtraParams(): Map<String, String>? {
                // The flag is fixed at init time, so changing teenager mode only takes effect
                // after init is called again.
                if (teenagerMode) {
                    TeenagerModeManager.getInstance().applyParams(extraParams)
                }
                // Each call overwrites the "statistics" entry with a fresh snapshot, so the A/B
                // state is re-read per request.
                extraParams.putAll(buildStatistics())
                // The same mutable instance is returned every time, so callers holding it will see
                // later updates.
                return extraParams
            }
        })
    }

    private fun buildStatistics(): Map<String, String> {
        val map = HashMap<String, String>()
        // The A/B test snapshot is taken at call time, not cached.
        val statisticsInfo = StatisticsInfo(1, 3, "5.47.0", AbTestManager.getSnapshot())
        map.put("statistics", statisticsInfo.toJsonString())
        return map
    }
}
