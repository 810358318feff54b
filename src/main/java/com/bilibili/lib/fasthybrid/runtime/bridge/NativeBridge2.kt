/*
 * Dispatches script calls to native abilities, looked up by name in one of two bridge
 * implementations chosen at construction. invoke3 normalises the callback id, reports unknown
 * abilities, and enforces login and permission checks. It then either runs the ability inline and
 * returns its string, or moves to the main thread to find the page's live container and finishes
 * later through receiver.onCallEnd. setPackageInfo must be called before invoke3, because reports
 * and permission checks read the lateinit packageInfo.
 */
package com.bilibili.lib.fasthybrid.runtime.bridge

import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import app.player.AbilityBridge
import com.bilibili.base.BiliContext
import com.bilibili.base.MainThread2
import com.bilibili.lib.fasthybrid.ActivityTracker
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.UnsupportedAbility
import com.bilibili.lib.fasthybrid.biz.authorize.UserPermission
import com.bilibili.lib.fasthybrid.biz.authorize.PermissionFactory
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.Runtime
import java.lang.ref.WeakReference
import tv.danmaku.android.log.BLog

class NativeBridge2(useAbilityBridge: Boolean, runtime: Runtime<*>) {
    /**
     * The lambda reads packageInfo when it runs, so it depends on setPackageInfo having been
     * called first.
     */
    private val clientIdHolder = CallCostMonitor { packageInfo.appInfo.clientID }
    private lateinit var packageInfo: AppPackageInfo
    /**
     * The flag picks AbilityBridge or AppBridge; both get the same runtime, and the choice is
     * fixed for this instance.
     */
    val bridge: BaseBridge = if (useAbilityBridge) {
        AbilityBridge(runtime)
    } else {
        AppBridge(runtime)
    }


    /**
     *  @return result asynchronously:null, the result is delivered with receiver.onCallEnd
     *          synchronously:return callback json string
     */

    fun invoke3(methodName: String, dataJson: String?, callbackSig: String?, receiver: PageHost): String? {
        // Numeric ids are normalised: "3.0" becomes 3.0f, then 3, then "3", and "2.7" becomes "2".
        // A non-numeric id such as "abc" fails to parse and is kept as is; null or empty gives "".
        val cbId = if (callbackSig.isNullOrEmpty()) "" else try {
            callbackSig.toFloat().toInt().toString()
        } catch (e: Exception) {
            callbackSig
        }
        receiver.onCallStart(cbId, methodName)
        // Cost tracking starts with an empty id and is ended only at the inline exits whose result
        // is non-null.
        clientIdHolder.onCallStart("", methodName)
        var jsReturn: String? = null
        val ability = bridge.getAbility(methodName)
        if (ability == null) {
            SmallAppReporter.reportEvent("callNative", "invokeNative",
                    packageInfo.appInfo.clientID, "invalid invoke native method: $methodName")
            jsReturn = UnsupportedAbility.invokeSync(methodName, dataJson, cbId, receiver)
        } else if (ability.isEnabled()) {
            SmallAppReporter.reportEvent("callNative", "invokeNative",
                    packageInfo.appInfo.clientID, "ability has destroyed: $methodName", false, true, true)
        } else if (ability.needsPermission() && !PassportManager.isLoggedIn()) {
            val msg = "$methodName need login first"
            SmallAppReporter.logWarning("invokeNative", msg, packageInfo.appInfo.appId, null, false)
            receiver.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 601, "$methodName need login first"), cbId)
        } else {
            val permission = ability.getPermission()
            if (permission != null) {
                // Missing permissions or sync-only abilities take the main-thread path and answer
                // asynchronously; a granted call that is not sync-only runs inline below.
                if (!hasPermissions(permission) || ability.isSyncOnly()) {
                    withContainer(receiver) { container ->
                        // 在主线程
                        if (container == null || !container.isLifecycleValid()) {
                            SmallAppReporter.logDebug("invokeNative", "call $methodName, page container lifecycle invalid", packageInfo.appInfo.appId)
                            receiver.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 401, "call $methodName, page container lifecycle invalid"), cbId)
                        } else if (ability.getPermission() != null) {
                            // The callbacks handle grant, authorization and failure. On grant,
                            // sync-only abilities get the container through invoke2, while the
                            // others run invokeSync.
                            PermissionFactory.requestPermission(container, ability.getPermission()!!, {
                                BLog.d(TAG, "invoke ability: $methodName")
                                if (ability.isSyncOnly()) {
                                    ability.invoke2(container, methodName, dataJson, cbId, receiver)
                                } else {
                                    ability.invokeSync(methodName, dataJson, cbId, receiver)
                                }
                            }, {
                                // Only a weak reference to the receiver is passed, so the ability
                                // does not keep the page alive.
                                ability.authorize(ability.getPermission()!!, cbId, WeakReference(receiver))
                            }, { err: Pair<Int, String> ->
                                receiver.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, err.first, err.second), cbId)
                            })
                        } else {
                            BLog.d(TAG, "invoke ability: $methodName")
                            ability.invoke2(container, methodName, dataJson, cbId, receiver)
                        }
                    }
                } else {
                    BLog.d(TAG, "invoke ability: $methodName")
                    jsReturn = ability.invokeSync(methodName, dataJson, cbId, receiver)
                    jsReturn?.let { clientIdHolder.onCallEnd(it, "") }
                }
            } else {
                // Without a permission, sync-only abilities still need a live container from the
                // main thread; the others run inline and return their result.
                if (ability.isSyncOnly()) {
                    withContainer(receiver) { container ->
                        // 在主线程
                        if (container == null || !container.isLifecycleValid()) {
                            SmallAppReporter.logDebug("invokeNative", "call $methodName, page container lifecycle invalid", packageInfo.appInfo.appId)
                            receiver.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 401,
                                    "call $methodName, page container lifecycle invalid"), cbId)
                        } else {
                            BLog.d(TAG, "invoke ability: $methodName")
                            ability.invoke2(container, methodName, dataJson, cbId, receiver)
                        }
                    }
                } else {
                    BLog.d(TAG, "invoke ability: $methodName")
                    jsReturn = ability.invokeSync(methodName, dataJson, cbId, receiver)
                    jsReturn?.let { clientIdHolder.onCallEnd(it, "") }
                }
            }
        }
        // 返回null异步、同步返回JS值
        return jsReturn
    }

    /**
     * 从当前顶层容器找到与receiver页面路径匹配的容器，匹配不到返回null
     */
    private fun findActiveContainer(receiver: PageHost): HybridContext? {
        val pageContainer = ActivityTracker.getCurrentPageContainer()
        val container = pageContainer?.hybridContext
        // Only the top page container is checked, so a receiver whose page is not on top gets null
        // and its caller answers 401.
        return if (container?.getPagePath() == receiver.getPagePath()) container else null
    }

    private fun withContainer(receiver: PageHost, action: (ctx: HybridContext?) -> Unit) {
        MainThread2.runOnMainThreadOrPost {
            // For a page path marked in ActivityTracker, the action is queued with
            // addPendingAction instead of running now.
            if (ActivityTracker.isTokenMarked(receiver.getPagePath())) {
                ActivityTracker.addPendingAction(receiver.getPagePath(), action)
            } else {
                action(findActiveContainer(receiver))
            }
        }
    }

    private fun hasPermissions(permission: UserPermission): Boolean {
        val sysPermissions = permission.systemPermissions
        // With system permissions listed, every one must be granted to the application and the
        // app-level grant must also hold; an empty list passes the system check. Without them,
        // only the app-level grant is checked.
        if (sysPermissions != null) {
            //系统授权
            val application = BiliContext.application()!!
            val sysAuth = sysPermissions.all { (ContextCompat.checkSelfPermission(application, it) == PackageManager.PERMISSION_GRANTED) }
            if (sysAuth && PermissionFactory.isAllGranted(packageInfo.appInfo, listOf(permission))) {
                return true
            }
        } else {
            if (PermissionFactory.isAllGranted(packageInfo.appInfo, listOf(permission))) {
                return true
            }
        }
        return false
    }

    /**
     * Synchronized on this instance, so concurrent destroy calls release the bridge one at a time.
     */
    @Synchronized
    fun destroy() {
        bridge.release()
    }

    fun setPackageInfo(packageInfo: AppPackageInfo) {
        this.packageInfo = packageInfo
    }

    companion object {
        private const val TAG = "fastHybrid"
    }
}
