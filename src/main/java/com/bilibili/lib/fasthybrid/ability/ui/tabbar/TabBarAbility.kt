/*
 * Serves the tab-bar bridge calls of one mini app by editing a private copy of its tab-bar config
 * and pushing the whole copy to a recorded tab page. A lifecycle subscription made at construction
 * records the latest tab page container of the same client to resume, holding it through a weak
 * reference. When that page is destroyed, the subscription drops the record and rebuilds the copy
 * from the constructor's config. Each call checks that a config and a recorded page exist, reads
 * its arguments, changes the copy, then calls updateTabBar and reports success. release ends the
 * subscription.
 */
package com.bilibili.lib.fasthybrid.ability.ui.tabbar

import android.arch.lifecycle.Lifecycle
import com.bilibili.lib.fasthybrid.ActivityTracker
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.container.TabPageContainer
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.SATabBar
import com.bilibili.lib.fasthybrid.packages.SATabItem
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import org.json.JSONObject
import rx.Subscription
import tv.danmaku.android.log.BLog
import java.lang.ref.WeakReference

internal class TabBarAbility(
    private val appInfo: AppInfo,
    private val rootPath: String,
    tabBar: SATabBar?
) : HybridAbility {
    private var destroyed = false
    /**
     * Working copy that the bridge calls edit, while the constructor's config is kept as the
     * source to reset from.
     */
    private var tabBar: SATabBar? = tabBar?.deepCopy()
    /**
     * Weak, so a finished tab page can be collected; it is empty until a matching page resumes and
     * is cleared again when that page is destroyed.
     */
    private var pageRef: WeakReference<TabPageContainer> = WeakReference(null)
    private val lifecycleSubscription: Subscription

    init {
        // Runs for every lifecycle event, where the first element of the pair is a weak reference
        // to the activity the event came from.
        lifecycleSubscription = ActivityTracker.lifecycleEvents.subscribeLogged("TabBarAbility observe page lifecycle event") { pair ->
            // 记录本应用中刚 resume 的 tab 页容器
            ActivityTracker.getCurrentPageContainer()?.let {
                // The test looks at the current page container, not at the event's activity, and
                // only an ON_RESUME seen while a tab page of this client is current replaces the
                // record.
                if (it is TabPageContainer && it.getAppInfo().clientID == appInfo.clientID && pair.second == Lifecycle.Event.ON_RESUME) {
                    pageRef = WeakReference(it)
                }
            }
            val activity = pair.first.get()
            // 页面销毁时重置 tabBar 状态
            if (pair.second == Lifecycle.Event.ON_DESTROY && activity != null && activity == pageRef.get()) {
                pageRef = WeakReference(null)
                // Here tabBar is the constructor parameter, which shadows the property, so badge,
                // dot, style and item edits made during the page's life are dropped.
                this.tabBar = tabBar?.deepCopy()
            }
        }
    }

    fun setDestroyed(destroyedState: Boolean) {
        destroyed = destroyedState
    }

    override fun isEnabled(): Boolean = destroyed

    private val methodNames: Array<String> =
        arrayOf("setTabBarBadge", "removeTabBarBadge", "showTabBarRedDot", "hideTabBarRedDot", "showTabBar", "hideTabBar", "setTabBarStyle", "setTabBarItem")

    override fun getMethodNames(): Array<String> = methodNames

    override fun isSyncOnly(): Boolean = true

    override fun invokeSync(methodName: String, params: String?, accessKey: String?, invoker: CallMonitor): String? = null

    /**
     * Error replies sent here are 103 when the app has no tab bar, 401 when no tab page has been
     * recorded, and 101 for red-dot calls on a top tab bar.
     */
    override fun invoke2(hybridContext: HybridContext, methodName: String, params: String?, callbackId: String?, invoker: CallMonitor) {
        val tabbar = tabBar
        if (tabbar == null) {
            BLog.w("fastHybrid", "this app have not tab bar")
            invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 103, "this app have not tab bar"), callbackId)
            return
        }
        // A null result from the parser ends the call without any further reply from this method.
        val jsonObject = BridgeArgs.parseJsonArg(methodName, params, callbackId, invoker) ?: return
        pageRef.get()?.let {
            // Animation is honored only while the recorded page is RESUMED; otherwise show and
            // hide switch at once.
            val isOnResumeState = it.lifecycle.currentState == Lifecycle.State.RESUMED
            when (methodName) {
                "setTabBarBadge" -> {
                    val text = BridgeArgs.readFastJsonParam(jsonObject, "text", "", methodName, callbackId, invoker, true) ?: return
                    val index = getValidIndex(jsonObject, methodName, callbackId, invoker, tabbar) ?: return
                    // The text is passed through as read, even when empty, while removeTabBarBadge
                    // passes null instead.
                    tabbar.list[index].showBadge(text)
                }
                "removeTabBarBadge" -> {
                    val index = getValidIndex(jsonObject, methodName, callbackId, invoker, tabbar) ?: return
                    tabbar.list[index].showBadge(null)
                }
                "showTabBarRedDot" -> {
                    // Red dots are refused on a top-positioned bar before the index is even read.
                    if (tabbar.position == SATabBar.POSITION_TOP) {
                        invoker.onCallEnd(
                            BridgeArgs.wrapResult(
                                BridgeArgs.emptyObject,
                                101,
                                "top tabBar can not $methodName"
                            ), callbackId
                        )
                        return
                    }
                    val index = getValidIndex(jsonObject, methodName, callbackId, invoker, tabbar) ?: return
                    tabbar.list[index].showDot(true)
                }
                "hideTabBarRedDot" -> {
                    if (tabbar.position == SATabBar.POSITION_TOP) {
                        invoker.onCallEnd(
                            BridgeArgs.wrapResult(
                                BridgeArgs.emptyObject,
                                101,
                                "top tabBar can not $methodName"
                            ), callbackId
                        )
                        return
                    }
                    val index = getValidIndex(jsonObject, methodName, callbackId, invoker, tabbar) ?: return
                    tabbar.list[index].showDot(false)
                }
                "showTabBar" -> {
                    val animate = BridgeArgs.readFastJsonParam(jsonObject, "animation", false, methodName, callbackId, invoker, true) ?: return
                    if (isOnResumeState) {
                        it.setTabBarVisible(true, animate)
                    } else {
                        it.setTabBarVisible(true, false)
                    }
                }
                "hideTabBar" -> {
                    val animate = BridgeArgs.readFastJsonParam(jsonObject, "animation", false, methodName, callbackId, invoker, true) ?: return
                    if (isOnResumeState) {
                        it.setTabBarVisible(false, animate)
                    } else {
                        it.setTabBarVisible(false, false)
                    }
                }
                "setTabBarStyle" -> {
                    // The whole params string is parsed as a tab bar, but only its four style
                    // fields are copied, so its list and position are ignored.
                    val bar = BridgeArgs.parseTypedArg(methodName, params, callbackId, invoker, SATabBar::class.java) ?: return
                    tabbar.color = bar.color
                    tabbar.selectedColor = bar.selectedColor
                    tabbar.backgroundColor = bar.backgroundColor
                    tabbar.borderStyle = bar.borderStyle

                }
                "setTabBarItem" -> {
                    val item = BridgeArgs.parseTypedArg(methodName, params, callbackId, invoker, SATabItem::class.java) ?: return
                    // The index comes from the parsed item, so it is checked here rather than by
                    // getValidIndex; with three tabs, index 3 fails because 2 < 3.
                    if (item.index < 0 || tabbar.list.size - 1 < item.index) {
                        BLog.w("fastHybrid", "$methodName index out of bound")
                        BridgeArgs.reportMissingParams(methodName, callbackId, invoker, "index")
                        return
                    }
                    // convertPath is applied with rootPath before the icon paths are copied below.
                    item.convertPath(rootPath)
                    tabbar.list[item.index].apply {
                        // The text is always overwritten, even with null, while a null icon path
                        // leaves the old icon in place.
                        text = item.text
                        // 未传入的图标保留原值
                        item.iconPath?.let { iconPath = it }
                        item.selectedIconPath?.let { selectedIconPath = it }
                    }
                }
                else -> {
                }
            }
            // Every branch that reaches this point pushes the full copy and replies with success,
            // unknown method names included. A return inside a branch leaves invoke2 itself,
            // because let is inline, so it skips both of these steps.
            it.updateTabBar(tabbar)
            invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject), callbackId)
        } ?: invoker.onCallEnd(
            BridgeArgs.wrapResult(
                BridgeArgs.emptyObject,
                401,
                "this app have not tab bar page created"
            ), callbackId
        )
    }

    /**
     * Reads "index" with a default of 0 and returns it only if it addresses an existing tab; an
     * out-of-range value is reported as a missing "index" and gives null.
     */
    private fun getValidIndex(jsonObject: JSONObject, methodName: String, callbackId: String?, invoker: CallMonitor, tabbar: SATabBar): Int? {
        return BridgeArgs.readFastJsonParam(jsonObject, "index", 0, methodName, callbackId, invoker)?.apply {
            // With a list of 4, index 4 fails because 3 < 4, and index -1 fails the first test.
            if (this < 0 || tabbar.list.size - 1 < this) {
                BLog.w("fastHybrid", "$methodName index out of bound")
                BridgeArgs.reportMissingParams(methodName, callbackId, invoker, "index")
                // This is a non-local return out of apply, so getValidIndex itself yields null.
                return null
            }
        }
    }

    /**
     * Stops lifecycle tracking before marking the ability destroyed.
     */
    override fun release() {
        lifecycleSubscription.unsubscribe()
        setDestroyed(true)
        super.release()
    }
}
