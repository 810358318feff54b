package com.bilibili.lib.fasthybrid.ability.authorize

import app.player.ErrorReporter2
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.ability.BridgeArgs.emptyObject
import com.bilibili.lib.fasthybrid.ability.BridgeArgs.parseJsonArg
import com.bilibili.lib.fasthybrid.ability.BridgeArgs.reportMissingParams
import com.bilibili.lib.fasthybrid.ability.BridgeArgs.wrapResult
import com.bilibili.lib.fasthybrid.biz.authorize.PermissionFactory
import com.bilibili.lib.fasthybrid.biz.authorize.PermissionStore
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import tv.danmaku.android.log.BLog

/**
 * Handles the "authorize" call: prompts only for the scope permissions this app's clientID does
 * not already hold.
 */
class AuthorizeAbility(private val appInfo: AppInfo) : HybridAbility {

    override fun isEnabled(): Boolean {
        return granted
    }

    private val supportedMethods = arrayOf("authorize")

    private var granted: Boolean = false

    override fun isSyncOnly(): Boolean = true

    override fun getMethodNames(): Array<String> = supportedMethods

    override fun invoke2(hybridContext: HybridContext, methodName: String, params: String?, callbackSig: String?, invoker: CallMonitor) {
        parseJsonArg(methodName, params, callbackSig, invoker)?.let { jsonObject ->
            val permissions = try {
                // The single "scope" string is wrapped in a one-element list. A missing or
                // unparsable scope is reported as the missing "scope" parameter.
                PermissionFactory.parseScopes(listOf(jsonObject.getString("scope")))
            } catch (e: Exception) {
                ErrorReporter2.report(e)
                BLog.w("fastHybrid", "invalid scope")
                reportMissingParams(methodName, callbackSig, invoker, "scope")
                return
            }
            // Permissions already stored for this clientID are dropped, so the user is never asked
            // twice for them.
            val filteredPermissions = permissions.filterNot { permission ->
                PermissionStore.hasPermission(appInfo.clientID, permission)
            }
            // If every requested permission is already held, the call succeeds with code 0 and no
            // prompt is shown.
            if (filteredPermissions.isEmpty()) {
                BLog.d("fastHybrid", "already has permission")
                invoker.onCallEnd(wrapResult(emptyObject, 0, "already has permission"), callbackSig)
                return
            }
            val hasToLogin = filteredPermissions.any { permission ->
                permission.isNeedLogin
            }
            // The login check runs before any prompt. If one remaining permission needs login, the
            // whole call fails with 601. The message names the first remaining permission.
            if (hasToLogin && !PassportManager.isLoggedIn()) {
                BLog.w("fastHybrid", filteredPermissions[0].desc + " need login first")
                invoker.onCallEnd(wrapResult(emptyObject, 601, filteredPermissions[0].desc + " need login first"), callbackSig)
                return
            }
            // Granted permissions are reported with code 0 and rejected ones with 501.
            PermissionFactory.requestPermissions(hybridContext, appInfo, filteredPermissions, onGrant = { permission ->
                invoker.onCallEnd(wrapResult(emptyObject, 0, permission.desc + " 允许授权"), callbackSig)
            }, onReject = { permission ->
                invoker.onCallEnd(wrapResult(emptyObject, 501, permission.desc + " 拒绝授权"), callbackSig)
            })
        }
    }

    override fun invokeSync(methodName: String, params: String?, callbackSig: String?, invoker: CallMonitor): String? {
        return null
    }

    fun grant() {
    }

}
