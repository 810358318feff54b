package com.bilibili.lib.fasthybrid.ability

import com.bilibili.lib.fasthybrid.ability.BridgeArgs.emptyObject
import com.bilibili.lib.fasthybrid.ability.BridgeArgs.wrapResult

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Point
import android.os.BatteryManager
import android.os.Build
import android.support.v4.os.d
import app.player.StatusBarUtils
import com.alibaba.fastjson.JSON
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.AppResources
import com.bilibili.lib.fasthybrid.biz.authorize.UserPermission
import com.bilibili.lib.fasthybrid.container.ContainerHelper
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.packages.SAPageConfig
import com.bilibili.lib.fasthybrid.packages.SATabBar
import com.bilibili.lib.fasthybrid.runtime.AppRuntime
import com.bilibili.lib.fasthybrid.runtime.Runtime
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.utils.buildJsonObject
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import org.json.JSONObject
import rx.Subscription
import tv.danmaku.android.log.BLog
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min

/**
 * Registers a battery receiver on the application context at construction; destroy() must run to
 * unregister it.
 */
internal class SystemInfoAbility(private val runtime: Runtime<*>, private val packageInfo: AppPackageInfo) : HybridAbility {
    private val languageProvider = d.c()

    private val supportedMethods = arrayOf(
            "getSystemInfo",
            "getSystemInfoSync",
            "getAccountInfo",
            "getAccountInfoSync",
            "getBatteryInfo",
            "getBatteryInfoSync",
            "getLaunchOptions",
            "getLaunchOptionsSync"
    )

    private class BatteryReceiver : BroadcastReceiver() {
        var level: Int = 0
            private set
        var charging: Boolean = false
            private set

        override fun onReceive(context: Context?, intent: Intent) {
            if (Intent.ACTION_BATTERY_CHANGED == intent.action) {
                // Scales the raw level to a percentage with integer division, e.g. level 180 of
                // scale 200 gives 90. Stays 0 until the first broadcast arrives.
                level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
                // Only the exact "charging" status counts; full, discharging and unknown all
                // report false.
                charging = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN) == BatteryManager.BATTERY_STATUS_CHARGING
            }
        }
    }

    private val batteryReceiver: BatteryReceiver = BatteryReceiver()

    private var cachedSystemInfo: JSONObject? = null
    private var destroyed: Boolean = false
    /**
     * Set only for AppRuntime, which can report page lifecycle events; null otherwise.
     */
    private var appStateSubscription: Subscription?

    init {
        if (runtime is AppRuntime) {
            appStateSubscription = runtime.webViewLifecycleObservable.subscribeLogged("system_info_subscribe_app_state") { (eventName: String, _: String, pageName: String) ->
                if (eventName == "onLoad" || eventName == "onShow") {
                    // Rebuilds the cached info whenever a page loads or shows, so window height
                    // reflects that page's tool bar and tab bar.
                    runtime.getPageConfig(pageName)?.let { updateSystemInfo(it) }
                }
            }
        } else {
            appStateSubscription = null
        }
        val intentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_BATTERY_CHANGED)
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state at once instead of waiting for the next change.
        BiliContext.application()!!.registerReceiver(batteryReceiver, intentFilter)
    }

    private fun updateSystemInfo(pageConfig: SAPageConfig) {
        BLog.d("fastHybrid", "update system info on page loaded : pageConfig: $pageConfig")
        cachedSystemInfo = buildSystemInfo(pageConfig)
    }

    override fun invokeSync(methodName: String, data: String?, callbackId: String?, invoker: CallMonitor): String? {
        // The same handlers serve both forms: "Sync" names return the JSON string, the others
        // deliver it through the callback and return null.
        val isSync = methodName.endsWith("Sync")
        when (methodName.removeSuffix("Sync")) {
            "getSystemInfo" -> {
                // Without a cached page-specific result this builds without a page config, so no
                // tool bar or tab bar height is subtracted.
                val systemInfo: JSONObject = cachedSystemInfo ?: buildSystemInfo()
                return wrapResult(systemInfo).let {
                    if (isSync) {
                        it.toString()
                    } else {
                        invoker.onCallEnd(it, callbackId)
                        null
                    }
                }
            }
            "getAccountInfo" -> {
                val appInfo = packageInfo.appInfo
                return wrapResult(buildJsonObject {
                    put("miniProgram", buildJsonObject {
                        put("appId", appInfo.appId)
                        put("virtualId", appInfo.vAppId)
                    })
                }).let {
                    if (isSync) {
                        it.toString()
                    } else {
                        invoker.onCallEnd(it, callbackId)
                        null
                    }
                }
            }
            "getBatteryInfo" -> {
                return wrapResult(buildJsonObject {
                    put("level", batteryReceiver.level)
                    put("isCharging", batteryReceiver.charging)
                }).let {
                    if (isSync) {
                        it.toString()
                    } else {
                        invoker.onCallEnd(it, callbackId)
                        null
                    }
                }
            }
            "getLaunchOptions" -> {
                // Serialized with fastjson and reparsed into org.json so wrapResult gets a
                // JSONObject.
                runtime.getLifecycleOptions()?.let {
                    return wrapResult(JSONObject(JSON.toJSONString(it))).let { result ->
                        if (isSync) {
                            result.toString()
                        } else {
                            invoker.onCallEnd(result, callbackId)
                            null
                        }
                    }
                } ?: return wrapResult(emptyObject, 401, "app not launch").let {
                    if (isSync) {
                        it.toString()
                    } else {
                        invoker.onCallEnd(it, callbackId)
                        null
                    }
                }
            }
            else -> return null
        }
    }

    private fun buildSystemInfo(pageConfig: SAPageConfig? = null): JSONObject {
        val application = BiliContext.application()
                ?: throw IllegalStateException("getSystemInfo too early!")
        var screenSize = StatusBarUtils.getRealScreenSize(application)
        val statusBarHeight = StatusBarUtils.getStatusBarHeight(application)
        val density: Float = application.resources.displayMetrics.density
        val version = application.packageManager.getPackageInfo(application.packageName, 0).versionName

        val isLandscape = packageInfo.gameConfigs.deviceOrientation == "landscape"
        // Game-only packages force the axes to the declared orientation, e.g. a 1080x2340 screen
        // reports 2340x1080 when landscape.
        if (packageInfo.isGameConfigOnly()) {
            screenSize = if (isLandscape) {
                Point(max(screenSize.x, screenSize.y), min(screenSize.x, screenSize.y))
            } else {
                Point(min(screenSize.x, screenSize.y), max(screenSize.x, screenSize.y))
            }
        }
        var windowHeight: Int = screenSize.y
        var screenHeight: Int = screenSize.y
        var windowWidth: Int = screenSize.x
        var screenWidth: Int = screenSize.x
        val immersive = ContainerHelper.isImmersive(application)
        if (!immersive) {
            val navigationBarHeight = StatusBarUtils.getNavigationBarHeight(application)
            val hasNavigationBar = StatusBarUtils.hasNavigationBar(application)
            if (packageInfo.isGameConfigOnly()) {
                if (packageInfo.gameConfigs.showStatusBar && !isLandscape) {
                    windowHeight -= navigationBarHeight
                }
            } else {
                windowHeight = if (hasNavigationBar) {
                    windowHeight - navigationBarHeight
                } else {
                    windowHeight
                }
            }
        } else {
            // Immersive container: use its fixed height when one is known
            if ((packageInfo.isGameConfigOnly() && !isLandscape) || !packageInfo.isGameConfigOnly()) {
                val fixedHeight = ContainerHelper.getFixedHeight()
                if (fixedHeight != 0) {
                    screenHeight = fixedHeight
                    windowHeight = fixedHeight
                }
            } else {
                val fixedHeight = ContainerHelper.getFixedHeight()
                if (fixedHeight != 0) {
                    // In landscape games the fixed height is applied to the width.
                    screenWidth = fixedHeight
                    windowWidth = fixedHeight
                }
            }
        }
        pageConfig?.run {
            // Inside run, hasNavigationBar is the page config's flag, not the local computed in
            // the non-immersive branch.
            if (hasNavigationBar) {
                windowHeight -= application.resources.getDimensionPixelSize(AppResources.ResourceIds.small_app_tool_bar_height) + statusBarHeight
            }
        }
        pageConfig?.run {
            if (inTab) {
                windowHeight -= application.resources.getDimensionPixelSize(
                        if (tabBar?.position == SATabBar.POSITION_CREATOR) {
                            AppResources.ResourceIds.small_app_tab_bar_bottom_height
                        } else {
                            AppResources.ResourceIds.small_app_tab_bar_top_height
                        }
                )
            }
        }

        val language = languageProvider.b()
        // Sizes are converted from pixels to density-independent units, e.g. 1080 px at density
        // 2.75 gives about 392.7.
        return JSONObject().putOpt("brand", Build.BRAND)
                .putOpt("model", Build.MODEL)
                .putOpt("pixelRatio", density)
                .putOpt("devicePixelRatio", density)
                .putOpt("screenWidth", screenWidth / density)
                .putOpt("screenHeight", screenHeight / density)
                .putOpt("windowWidth", windowWidth / density)
                .putOpt("windowHeight", windowHeight / density)
                .putOpt("statusBarHeight", statusBarHeight / density)
                .putOpt("language", language)
                .putOpt("version", version)
                .putOpt("system", "Android ${Build.VERSION.RELEASE}")
                .putOpt("platform", "android")
                .putOpt("SDKVersion", "2.4.0")
    }

    override fun release() {
        appStateSubscription?.unsubscribe()
        // Must run once per registration; the receiver was registered on the application context
        // in init.
        BiliContext.application()!!.unregisterReceiver(batteryReceiver)
        super.release()
        setDestroyed(true)
    }

    override fun getPermission(): UserPermission? = super.getPermission()

    override fun isSyncOnly(): Boolean = super.isSyncOnly()

    override fun needsPermission(): Boolean = super.needsPermission()

    override fun authorize(permission: UserPermission, scope: String?, receiverRef: WeakReference<CallMonitor>) = super.authorize(permission, scope, receiverRef)

    override fun invoke2(hybridContext: HybridContext, methodName: String, data: String?, callbackId: String?, invoker: CallMonitor) = super.invoke2(hybridContext, methodName, data, callbackId, invoker)

    override fun getMethodNames(): Array<String> = supportedMethods

    fun setDestroyed(destroyed: Boolean) {
        this.destroyed = destroyed
    }

    override fun isEnabled(): Boolean {
        return destroyed
    }
}
