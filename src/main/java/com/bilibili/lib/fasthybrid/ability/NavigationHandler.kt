/*
 * Serves the page-navigation bridge methods of a small app: opening a page, going back,
 * redirecting and switching tabs. invoke2 parses the argument string once and then dispatches on
 * the method name. Each branch checks its url or delta and answers bad input with a 103
 * missing-params envelope; otherwise it opens or closes a page and ends the call with an empty
 * code-0 result. Tab pages can be reached only through switchTab, which also needs a tab bar, a
 * matching client id and a lifecycle state of 2. appInfo supplies the client id and game flag used
 * to build applet uris.
 */
package com.bilibili.lib.fasthybrid.ability

import com.bilibili.lib.fasthybrid.ability.BridgeArgs.parseJsonArg

import android.app.Activity
import android.text.TextUtils
import com.bilibili.lib.fasthybrid.FastHybridManager
import com.bilibili.lib.fasthybrid.SmallAppRouter
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.SATabBar
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import tv.danmaku.android.log.BLog

class NavigationHandler(private val appInfo: AppInfo, private val tabBar: SATabBar?) : HybridAbility{

    private var active: Boolean = false

    /**
     * The open and back actions are each listed under two spellings, and invoke2 handles both
     * spellings alike.
     */
    private val supportedMethods = arrayOf("navigationTo", "navigateTo", "navigationBack", "navigateBack", "redirectTo", "switchTab")

    override fun getMethodNames(): Array<String> {
        return supportedMethods
    }

    override fun isEnabled(): Boolean {
        return active
    }

    override fun isSyncOnly(): Boolean {
        return true
    }

    override fun invoke2(hybridContext: HybridContext, methodName: String, argsJson: String?, callbackId: String?, invoker: CallMonitor) {
        // A null from parseJsonArg means the call was already ended with code 102, so the method
        // just returns.
        val args = BridgeArgs.parseJsonArg(methodName, argsJson, callbackId, invoker)?: return
        when (methodName) {
            "navigationTo", "navigateTo" -> {
                val url = try{
                    // getString throws for an absent key, so a missing url lands in the same catch
                    // as an empty url or one outside the pages directory. For example,
                    // "pages/index/index" passes, while "/index" is reported as a missing url
                    // parameter.
                    val url = args.getString("url")
                    if(TextUtils.isEmpty(url)) throw IllegalArgumentException("url can not be empty")
                    if(!url.startsWith("/pages/") && !url.startsWith("pages/")){
                        throw IllegalArgumentException("url not a page path")
                    }
                    url
                }catch (e:Exception){
                    BLog.w("fastHybrid", "invalid navigationTo url")
                    BridgeArgs.reportMissingParams(methodName, callbackId, invoker, "url")
                    return
                }
                // Tab pages are refused here with the parameter name "url in tab", and the log
                // points callers to switchTab instead.
                if(null != tabBar && tabBar.inTab(url)){
                    BLog.w("fastHybrid", "url in tab, use switch tab")
                    BridgeArgs.reportMissingParams(methodName, callbackId, invoker, "url in tab")
                    return
                }
                // The applet uri is built from the page path plus the app's client id and game
                // flag, and the call ends with success once openUri returns.
                FastHybridManager.openUri(hybridContext, SmallAppRouter.buildAppletUri(url, appInfo.clientID, appInfo.isGame))
                invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject), callbackId)
            }
            "navigateBack", "navigationBack" -> {
                // An absent delta, or any value getInt can't read as an int, is reported as a
                // missing delta with code 103.
                val delta = try {
                    args.getInt("delta")
                } catch (e: Exception) {
                    BLog.w("fastHybrid", "invalid navigationBack delta")
                    BridgeArgs.reportMissingParams(methodName, callbackId, invoker, "delta")
                    return
                }
                // only warn on an unexpected delta and still go back one page
                if (delta != 1) {
                    BLog.w("fastHybrid", "invalid navigationBack delta")
                }
                hybridContext.finishPage()
                invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject), callbackId)
            }
            "redirectTo" -> {
                val url = try{
                    val url = args.getString("url")
                    if(TextUtils.isEmpty(url)) throw IllegalArgumentException("url can not be empty")
                    if(!url.startsWith("/pages/") && !url.startsWith("pages/")){
                        throw IllegalArgumentException("url not a page path")
                    }
                    url
                }catch (e:Exception){
                    BLog.w("fastHybrid", "invalid navigationTo url")
                    BridgeArgs.reportMissingParams(methodName, callbackId, invoker, "url")
                    return
                }
                if(null != tabBar && tabBar.inTab(url)){
                    BLog.w("fastHybrid", "url in tab, use switch tab")
                    BridgeArgs.reportMissingParams(methodName, callbackId, invoker, "url in tab")
                    return
                }
                FastHybridManager.openUri(hybridContext, SmallAppRouter.buildAppletUri(url, appInfo.clientID, appInfo.isGame))
                // Differs from navigateTo only in passing 0 for both transition animations after
                // opening, which in Android's convention means no animation.
                hybridContext.overridePageTransition(0, 0)
                invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject), callbackId)
            }
            "switchTab" -> {
                // The checks run in order: tab bar config, then client id and lifecycle state,
                // then url. Only the lifecycle or client failure answers with code 401; the others
                // answer with 103.
                if (tabBar == null || tabBar.list.isEmpty()) {
                    BLog.w("fastHybrid", "not tab bar config in app.json")
                    BridgeArgs.reportMissingParams(methodName, callbackId, invoker, "not tab bar config in app.json")
                    return
                }
                // The call is refused unless the context belongs to this app's client id and
                // getLifecycleState() returns exactly 2.
                if(hybridContext.getClientID() != appInfo.clientID
                        || hybridContext.getLifecycleState() != 2){
                    BLog.w("fastHybrid", "app not resume, can`t switch tab")
                    invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 401, "app not resume, can`t switch tab"), callbackId)
                    return
                }
                // Unlike the other url branches, there is no pages-prefix check here; membership
                // in the tab bar is checked next instead.
                val url = try{
                    val url = args.getString("url")
                    if(TextUtils.isEmpty(url)) throw IllegalArgumentException("url can not be empty")
                    url
                }catch (e:Exception){
                    BLog.w("fastHybrid", "invalid switchTab url")
                    BridgeArgs.reportMissingParams(methodName, callbackId, invoker, "url")
                    return
                }
                if(!tabBar.inTab(url)){
                    BLog.w("fastHybrid", "not tab bar pagePath config in app.json")
                    BridgeArgs.reportMissingParams(methodName, callbackId, invoker, "url")
                    return
                }
                // openPage receives the whole appInfo and the tab url exactly as the caller gave
                // it.
                SmallAppRouter.openPage(hybridContext.getHostActivity() as Activity, appInfo, url)
                invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject), callbackId)
            }
            else -> {}
        }
    }

    override fun invokeSync(methodName: String, argsJson: String?, callbackId: String?, invoker: CallMonitor): String?{
        // Returns null for every method name.
        return null
    }
}
