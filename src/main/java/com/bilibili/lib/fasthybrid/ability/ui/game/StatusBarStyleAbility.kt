/*
 * Handles setStatusBarStyle by switching the host activity's status bar between two styles. The
 * work is done in invoke2, and results go back through invoker.onCallEnd with the callbackId.
 */
package com.bilibili.lib.fasthybrid.ability.ui.game

import com.bilibili.lib.fasthybrid.ability.BaseAbility
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.utils.setLightStatusBar

object StatusBarStyleAbility : BaseAbility() {
    private val supportedMethods = arrayOf(
        "setStatusBarStyle", )
    override fun isSyncOnly(): Boolean {
        return true
    }
    override fun getMethodNames(): Array<String> {
        return supportedMethods
    }
    override fun invokeSync(
        methodName: String,
        arg: String?,
        callbackId: String?,
        invoker: CallMonitor
    ): String? {
        // Returns nothing here; the call is answered from invoke2.
        return null
    }
    override fun invoke2(hybridContext: HybridContext, methodName: String, arg: String?, callbackId: String?, invoker: CallMonitor) {
        // Without a host activity, the call ends at once with code 401.
        val activity = hybridContext.hostActivity ?: run {
            invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 401, ""), callbackId)
            return
        }
        // A null from either helper stops the method here, with no further callback from this
        // code.
        val args = BridgeArgs.parseJsonArg(methodName, arg, callbackId, invoker) ?: return
        val style = BridgeArgs.readFastJsonParam(args, "style", "white", methodName, callbackId, invoker, false) ?: return
        // "white" maps to setLightStatusBar(false) and "black" to setLightStatusBar(true); each
        // branch returns right after sending a success result.
        when(style) {
            "white" -> {
                activity.setLightStatusBar(false)
                invoker.onCallEnd(
                    BridgeArgs.wrapResult(BridgeArgs.emptyObject),
                    callbackId
                )
                return
            }
            "black" -> {
                activity.setLightStatusBar(true)
                invoker.onCallEnd(
                    BridgeArgs.wrapResult(BridgeArgs.emptyObject),
                    callbackId
                )
                return
            }
        }
        // Any other style value, for example "red", is reported as a missing style parameter.
        BridgeArgs.reportMissingParams(methodName, callbackId, invoker, "style")
    }
}
