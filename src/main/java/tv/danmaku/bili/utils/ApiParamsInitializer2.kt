/*
 * Installs one anonymous delegate into ApmDelegateHolder when init runs. getAppKey and
 * getNetworkType return fixed strings. getChannel, getBuildTime and getSequence compute their
 * values each time they are called, so they return the current buvid, the DeviceIdStore timestamp
 * and the account mid at that moment.
 */
package tv.danmaku.bili.utils

import android.app.Application
import app.player.ApmDelegateHolder
import app.player.BuvidProvider
import app.player.DeviceIdStore
import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount

object ApiParamsInitializer2 {
    @JvmStatic
    fun init(app: Application) {
        ApmDelegateHolder.setDelegate(object : ApmDelegateHolder.ApmDelegate {
            override fun getAppKey(): String {
                return "android"
            }

            override fun getChannel(): String {
                val buvidHelper = BuvidProvider.getInstance()
                val buvid = buvidHelper.resolveBuvid()
                return buvid
            }

            override fun getNetworkType(): String {
                return "6010600"
            }

            override fun getBuildTime(): Long {
                val environmentManager = DeviceIdStore.getInstance()
                return environmentManager.getTimestamp()
            }

            override fun getSequence(): Long {
                // The mid is read through BiliContext's application, not through the app argument
                // passed to init.
                return BiliAccount.getInstance(BiliContext.getApplication()).mid
            }

        })
    }
}
