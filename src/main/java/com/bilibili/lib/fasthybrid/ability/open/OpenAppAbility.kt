/*
 * Connects two internal bridge calls from the hybrid page to Android activities. One opens the
 * system app-details settings screen for the host app. The other starts a view intent for a URL
 * that the caller passes in. Both need a live host activity. Every result goes back through the
 * CallMonitor under the caller's callback id, and invokeSync yields nothing.
 */
package com.bilibili.lib.fasthybrid.ability.open

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.v4.content.ContextCompat
import app.player.ErrorReporter2
import com.bilibili.lib.fasthybrid.ability.BaseAbility
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor

object OpenAppAbility : BaseAbility() {
    override fun isSyncOnly() = true

    override fun getMethodNames(): Array<String> {
        return arrayOf("internal.openAppSettings", "internal.openAppURL")
    }

    override fun invokeSync(methodName: String, params: String?, callbackId: String?, invoker: CallMonitor): String? {
        return null
    }

    override fun invoke2(hybridContext: HybridContext, methodName: String, params: String?, callbackId: String?, invoker: CallMonitor) {
        // The elvis branch sends code 401 "page inactive" and returns in one step, so no intent is
        // started when there is no activity.
        val activity = hybridContext.hostActivity ?: return invoker.onCallEnd(BridgeArgs.wrapResult(org.json.JSONObject(), 401, "page inactive"), callbackId)

        when(methodName) {
            "internal.openAppSettings" -> {
                val packageName = activity.packageName
                Intent().also { intent ->
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // A "package:<name>" URI tells the settings screen which app's detail page to
                    // show.
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    activity.startActivity(intent)
                }
                invoker.onCallEnd(BridgeArgs.wrapResult(org.json.JSONObject()), callbackId)
            }
            "internal.openAppURL" -> {
                // A null from either helper ends the call here, and this method sends no result of
                // its own.
                val args = BridgeArgs.parseJsonArg(methodName, params, callbackId, invoker) ?: return
                val value = BridgeArgs.readFastJsonParam(args, "url", "", methodName, callbackId, invoker) ?: return
                try {
                    val uri = Uri.parse(value)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    // The BROWSABLE category limits the targets to activities that declare it.
                    // Clearing the component and selector makes the intent resolve only by action,
                    // data and category.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    ContextCompat.startActivity(activity, intent, null)
                    invoker.onCallEnd(BridgeArgs.wrapResult(org.json.JSONObject()), callbackId)
                }catch (t: Throwable) {
                    ErrorReporter2.report(t)
                    SmallAppReporter.reportEvent("callNative", "openAppURL", hybridContext.clientID, t.message)
                    invoker.onCallEnd(BridgeArgs.wrapResult(org.json.JSONObject(), 100, t.message ?: ""), callbackId)
                }
            }
        }
    }
}
