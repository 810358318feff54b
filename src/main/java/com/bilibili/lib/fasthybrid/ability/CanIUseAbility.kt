package com.bilibili.lib.fasthybrid.ability

import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import org.json.JSONObject

/**
 * methods:
 * - canIUse: whether the app's runtime has the method of the asked schema ("getSystemInfo",
 *   "request.success"...: its first segment names the method): {result}
 *
 * The bridge gives it its ability table once the app's abilities are loaded (setAbilities).
 */
class CanIUseAbility(private val appInfo: AppInfo) : BaseAbility() {
    private val methodNames = arrayOf("canIUse")
    private var abilities: Map<String, HybridAbility> = emptyMap()

    fun setAbilities(abilities: Map<String, HybridAbility>) {
        this.abilities = abilities
    }

    override fun getMethodNames() = methodNames

    override fun invokeSync(methodName: String, jsonParams: String?, callbackId: String?, invoker: CallMonitor): String? {
        val args = BridgeArgs.parseJsonArg(methodName, jsonParams, callbackId, invoker) ?: return null
        val schema = args.optString("schema", null)
        if (schema.isNullOrEmpty()) {
            BridgeArgs.reportMissingParams(methodName, callbackId, invoker, "schema")
            return null
        }
        val method = schema.substringBefore('.')
        val usable = method == "canIUse" || abilities.containsKey(method)
        invoker.onCallEnd(BridgeArgs.wrapResult(JSONObject().put("result", usable)), callbackId)
        return null
    }
}
