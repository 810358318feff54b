/*
 * Exposes the getSetting bridge method. It answers by handing the call to AuthSettingReporter,
 * which posts the result through the invoker, so invokeSync itself always returns null. isEnabled
 * follows the granted flag, which stays false until grant is called.
 */
package com.bilibili.lib.fasthybrid.ability.authorize

import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor

class GetSettingAbility(private val appInfo: AppInfo) : HybridAbility {

    override fun isEnabled(): Boolean {
        return granted
    }

    private val supportedMethods = arrayOf("getSetting")

    private var granted: Boolean = false

    override fun getMethodNames(): Array<String> = supportedMethods

    override fun invokeSync(methodName: String, params: String?, callbackSig: String?, invoker: CallMonitor): String? {
        // Any other method name falls through without ending the call.
        when (methodName) {
            "getSetting" -> {
                AuthSettingReporter.report(appInfo, invoker, callbackSig)
            }
        }
        return null
    }

    fun grant() {
        granted = true
    }

}
