/*
 * Ends the mini program: any call, whatever its method name or arguments, releases the runtime
 * registered under the app's client ID and then reports an empty success result.
 */
package com.bilibili.lib.fasthybrid.ability.game

import com.bilibili.lib.fasthybrid.FastHybridManager
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor

class ExitMiniProgramAbility(private val appInfo: AppInfo) : HybridAbility {
    private val supportedMethods = arrayOf("exitMiniProgram")
    private var active = false

    override fun invokeSync(methodName: String, args: String?, callbackSig: String?, invoker: CallMonitor): String? {
        // The runtime is released before the result is sent to the script.
        FastHybridManager.releaseRuntime(appInfo.clientID)
        invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject), callbackSig)
        return null
    }

    override fun isEnabled(): Boolean {
        return active
    }

    override fun getMethodNames(): Array<String> = supportedMethods
}
