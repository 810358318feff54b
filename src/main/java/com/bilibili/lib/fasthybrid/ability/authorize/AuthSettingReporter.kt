/*
 * Reads the permission map stored under the app's client ID and sends it back through the call
 * monitor as an "authSetting" JSON object keyed by each permission's scope. The public report
 * entry point is shared by the getSetting and openSetting abilities and simply delegates to the
 * private builder.
 */
package com.bilibili.lib.fasthybrid.ability.authorize

import com.bilibili.lib.fasthybrid.ability.BridgeArgs.wrapResult
import com.bilibili.lib.fasthybrid.biz.authorize.PermissionStore
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import org.json.JSONObject

object AuthSettingReporter {

    @JvmStatic
    fun report(appInfo: AppInfo, invoker: CallMonitor, callbackSig: String?) {
        sendAuthSetting(appInfo, invoker, callbackSig)
    }

    private fun sendAuthSetting(appInfo: AppInfo, invoker: CallMonitor, callbackSig: String?) {
        val permissions = PermissionStore.getPermissions(appInfo.clientID)
        val data = JSONObject()
        // Keys are replaced by their scope strings while the values stay as stored; if two
        // permissions map to the same scope, mapKeys keeps the later entry.
        val authSettings = permissions.mapKeys { (permission, _) ->
            permission.scope
        }
        data.put("authSetting", JSONObject(authSettings))
        invoker.onCallEnd(wrapResult(data), callbackSig)
    }

}
