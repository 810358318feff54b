/*
 * Extends the menu-button-rect ability with a synchronous setMenuStyle method that switches the
 * current page's menu between light and dark mode. Any other method name falls through to the
 * parent's invokeSync. The result goes back through invoker.onCallEnd, and invokeSync itself
 * returns null.
 */
package com.bilibili.lib.fasthybrid.ability.ui.game

import com.bilibili.lib.fasthybrid.ActivityTracker
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.ui.GetMenuButtonRectApi
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor

internal class MenuStyleAbility(packageInfo: AppPackageInfo) : GetMenuButtonRectApi(packageInfo) {
    override fun getMethodNames(): Array<String> {
        // Keeps every parent name and adds one more, so the parent's calls stay routed here.
        return super.getMethodNames() + "setMenuStyle"
    }

    override fun invokeSync(
        methodName: String,
        args: String?,
        callbackSign: String?,
        invoker: CallMonitor
    ): String? {
        if (methodName == "setMenuStyle") {
            val pageHandler = ActivityTracker.getCurrentPageContainer()?.hybridContext
            val pageMenuHost = pageHandler?.getMoreWidget()
            // If there is no current page container, or it has no more-widget, the call answers
            // with code 401 and an empty message.
            if (pageMenuHost == null) {
                invoker.onCallEnd(
                    BridgeArgs.wrapResult(BridgeArgs.emptyObject, 401, ""),
                    callbackSign
                )
                return null
            }
            // If the argument does not parse, the method returns null without calling onCallEnd
            // here.
            val json = BridgeArgs.parseJsonArg(methodName, args, callbackSign, invoker)
                ?: return null
            // A null from reading "style" ends the call without any further answer in this method.
            BridgeArgs.readFastJsonParam(json, "style", "light", methodName, callbackSign, invoker, false)
                ?.let {
                    when (it) {
                        "light" -> {
                            pageMenuHost.setMenuDarkMode(false)
                            invoker.onCallEnd(
                                BridgeArgs.wrapResult(BridgeArgs.emptyObject),
                                callbackSign
                            )
                        }
                        "dark" -> {
                            pageMenuHost.setMenuDarkMode(true)
                            invoker.onCallEnd(
                                BridgeArgs.wrapResult(BridgeArgs.emptyObject),
                                callbackSign
                            )
                        }
                        else -> {
                            // Any other value, for example "blue", is reported as a missing
                            // "style" parameter and the menu mode is left as it was.
                            BridgeArgs.reportMissingParams(
                                methodName, callbackSign, invoker, "style"
                            )
                        }
                    }
                }
            return null
        }
        return super.invokeSync(methodName, args, callbackSign, invoker)
    }
}
