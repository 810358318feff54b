/*
 * Builds the BiliIdManager.Delegate that supplies identity and device configuration, and hands a
 * new one to DeviceIdFacade on init. The app id, key, build code, device id and debug flag are
 * constants. The account mid, access key, server time and skip settings are read fresh on every
 * call. getBuvid returns BiliConfig's channel, so a BiliConfig provider must already be registered
 * when it is called.
 */
package tv.danmaku.bili.utils

import android.app.Application
import android.content.Context
import app.player.ClockSync
import app.player.DeviceIdFacade
import app.player.SkipConfig
import com.bilibili.api.BiliConfig
import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.biliid.utils.BiliIdManager
import tv.danmaku.bili.AppSettings
import java.util.HashSet

class BiliIdHelper {

    companion object {

        @JvmStatic
        fun getBiliIdConfig(): BiliIdManager.Delegate {
            return object : BiliIdManager.Delegate {

                override fun getAppId(): Int {
                    return 1
                }

                override fun getAppKey(): String {
                    return "5.47.0"
                }

                override fun getBuildCode(): Int {
                    return 6010600
                }

                override fun getDeviceId(): String {
                    return "tv.danmaku.bili"
                }

                override fun getPackageList(): String? {
                    return null
                }

                override fun isDebug(): Boolean {
                    return false
                }

                override fun getDeviceInfo(): SkipConfig {
                    return buildAppConfig()
                }

                override fun getMachineId(): String {
                    // A mid of zero or less maps to an empty string; for example, 12345 gives
                    // "12345" and 0 gives "".
                    val appSource = BiliAccount.get(BiliContext.application()).getMid()
                    return if (appSource > 0) appSource.toString() else ""
                }

                override fun getBuvid(): String {
                    return BiliConfig.getChannel()
                }

                override fun getTimestamp(): Long {
                    // Uses the cached server time rather than the device clock, so device clock
                    // skew does not leak into the timestamp.
                    return ClockSync.getCachedServerTime()
                }

                override fun getAccessKey(): String? {
                    return BiliAccount.get(BiliContext.application()).getAccessKey()
                }

                override fun getContext(): Context {
                    // The !! throws NullPointerException if BiliContext has no application yet.
                    return BiliContext.application()!!
                }

                private fun buildAppConfig(): SkipConfig {
                    // The raw value is comma-separated and each piece is trimmed, so "a, b ,a"
                    // becomes {"a","b"}; null leaves the set empty, while an empty string yields a
                    // set holding one empty entry.
                    val rawOptions = AppSettings.getSkipOptions()
                    val skipOptionsSet = HashSet<String>()
                    if (rawOptions != null) {
                        for (option in rawOptions.split(",")) {
                            skipOptionsSet.add(option.trim())
                        }
                    }
                    return SkipConfig.Builder()
                            .setEnabled(AppSettings.isSkipEnabled())
                            .setSkipOptions(skipOptionsSet)
                            .build()
                }
            }
        }

        @JvmStatic
        fun init(app: Application) {
            // The app argument is unused; every call builds a brand-new delegate and resets the
            // facade with it.
            DeviceIdFacade.reset(getBiliIdConfig())
        }
    }
}
