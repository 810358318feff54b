/*
 * Handles openSetting by opening the app's settings page through SmallAppRouter. It then takes the
 * first result the context emits for a fixed request code and reports the current auth settings
 * through AuthSettingReporter. On success the invoker is reached only through a weak reference,
 * while the error path uses the invoker directly and ends the call with code 100. isEnabled
 * follows the granted flag, which only grant sets.
 */
package com.bilibili.lib.fasthybrid.ability.authorize

import app.player.ErrorReporter2
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.ability.BridgeArgs.emptyObject
import com.bilibili.lib.fasthybrid.ability.BridgeArgs.wrapResult
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.SmallAppRouter
import tv.danmaku.android.log.BLog
import java.lang.ref.WeakReference

class OpenSettingAbility(private val appInfo: AppInfo) : HybridAbility {

    override fun isEnabled(): Boolean {
        return granted
    }

    private val supportedMethods = arrayOf("openSetting")

    private var granted: Boolean = false

    override fun isSyncOnly(): Boolean = true

    override fun getMethodNames(): Array<String> = supportedMethods

    override fun invoke2(hybridContext: HybridContext, methodName: String, params: String?, callbackSig: String?, invoker: CallMonitor) {
        when (methodName) {
            "openSetting" -> {
                // The weak reference keeps the pending subscription from holding the monitor alive
                // while the settings page is open.
                val receiverRef = WeakReference(invoker)
                SmallAppRouter.openSettings(hybridContext, appInfo)
                // Report the current auth settings once the settings page comes back
                hybridContext.observeResult(63550)
                        .take(1)
                        .subscribe({
                            // If the monitor has been collected by the time the page returns, no
                            // result is sent.
                            val call = receiverRef.get()
                            if (null != call) {
                                AuthSettingReporter.report(appInfo, call, callbackSig)
                            }
                        }, {
                            ErrorReporter2.report(it)
                            BLog.w("fastHybrid", "openSetting observe result error occur")
                            invoker.onCallEnd(wrapResult(emptyObject, 100, "can not receive openSetting result"), callbackSig)
                        })
            }
        }
    }

    override fun invokeSync(methodName: String, params: String?, callbackSig: String?, invoker: CallMonitor): String? {
        return null
    }

    /**
     * This is one-way: nothing here resets granted to false.
     */
    fun grant() {
        granted = true
    }

}
