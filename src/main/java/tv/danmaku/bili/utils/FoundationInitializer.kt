/*
 * Provides two startup steps. initFoundation opens a shared-preferences file under filesDir,
 * initializes Foundation with it, and routes Log2 output into BLog. initAccount initializes
 * BLConfig with a patch merger, lazy buvid and network-type suppliers and the shared HTTP client.
 * It then keeps BLConfig's version in step with sign-in state. BLConfig.init has to run before the
 * listener fires, because the listener calls requireInstance.
 */
package tv.danmaku.bili.utils

import android.app.Application
import app.player.BuvidProvider
import app.player.NetworkMonitor
import app.player.HttpClientHolder
import app.player.SharedPrefsOpener
import app.player.ZipPatchMerger
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.account.subscribe.AccountListener
import com.bilibili.lib.account.subscribe.Topic
import com.bilibili.lib.blconfig.BLConfig
import com.bilibili.lib.foundation.Foundation
import com.bilibili.lib.foundation.log.Log2
import com.bilibili.lib.foundation.log.LogSink
import tv.danmaku.android.log.BLog
import java.io.File

object FoundationInitializer {

    @JvmStatic
    fun initFoundation(app: Application) {
        val sp = SharedPrefsOpener.open(app,
                File(app.filesDir, "foundation.sp"),
                true,
                8192)
        Foundation.init(app, sp, Foundation.Configuration2(FoundationDelegate))
        Log2.sink = object : LogSink {
            override fun log(priority: Int, throwable: Throwable?, tag: String, lazyMessage: () -> Any): Int {
                // Subtracting and adding 3 leaves the priority unchanged, so for example 4 reaches
                // BLog as 4.
                BLog.log(priority - 3 + 3,
                        tag, throwable, lazyMessage)
                // The sink returns -1 for every message.
                return -1
            }
        }
    }

    @JvmStatic
    fun initAccount(app: Application) {
        val patcher: (File, File, File) -> Unit
                = fun(from: File, news: File, dest: File) {
            ZipPatchMerger.merge(from, news, dest)
        }
        // The buvid and network-type lambdas run only when BLConfig invokes them, while the bound
        // getClient reference captures the HttpClientHolder instance now.
        BLConfig.init(patcher, { BuvidProvider.getInstance().resolveBuvid() }, { NetworkMonitor.getInstance().getNetworkType().toString() },
                HttpClientHolder.getInstance()::getClient)
        BiliAccount.get(app).subscribe(object: AccountListener {
            override fun onChange(topic: Topic?) {
                // Only SIGN_IN and SIGN_OUT are subscribed, so the else branch covers null and
                // leaves BLConfig untouched.
                when (topic) {
                    Topic.SIGN_OUT -> {
                        // Signing out clears the version.
                        BLConfig.requireInstance().setVersion(null)
                    }
                    Topic.SIGN_IN -> {
                        // Signing in sets the version to the current account's mid.
                        BLConfig.requireInstance().setVersion(BiliAccount.get(app).mid)
                    }
                    else -> {}
                }
            }
        }, Topic.SIGN_IN, Topic.SIGN_OUT)
    }
}
