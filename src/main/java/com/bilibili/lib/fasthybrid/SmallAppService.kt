/*
 * A started service that prepares the small-app runtime through FastHybridManager, according to
 * the action of each start intent. When it is created it may try to raise its process priority by
 * going foreground with a blank notification and then starting InnerService, which goes foreground
 * under the same notification id and stops itself at once. Callers must build intents with the
 * action strings and extra keys declared in the companion object. Binding is not supported.
 */
package com.bilibili.lib.fasthybrid

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import tv.danmaku.android.log.BLog

/**
 * 通用的拉起service，配合前台通知提高优先级
 *
 * 关于启动参数的设置，action的选择，请特别注意，action引用 action* 参数
 */
class SmallAppService : Service() {

    override fun onBind(intent: Intent?): IBinder? = bindIntent(intent)

    override fun onCreate() {
        super.onCreate()
        increasePriority()
    }

    /**
     * Intents with no action, or with an unknown action, are ignored; in every case the service
     * asks to be restarted with START_STICKY_COMPATIBILITY.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // 这里进行 action 解析
        if (intent != null && intent.action != null) {
            when (intent.action) {
                actionLoadApp -> { // 提前准备指定应用
                    // Both extras are required here: a missing bundle, AppInfo or JumpParam throws
                    // through `!!`.
                    val appInfo: AppInfo? = intent.extras!!.getParcelable(extraAppInfo)
                    val jumpParam: JumpParam? = intent.extras!!.getParcelable(extraJumpParam)
                    FastHybridManager.prepareRuntime(appInfo!!, jumpParam!!)
                }
                actionLaunchThenPrepare -> { // 拉起的同时执行预准备
                    // The runtime is initialised before preparing, which is the only difference
                    // from actionLoadApp.
                    FastHybridManager.initRuntime()
                    val appInfo: AppInfo? = intent.extras!!.getParcelable(extraAppInfo)
                    val jumpParam: JumpParam? = intent.extras!!.getParcelable(extraJumpParam)
                    FastHybridManager.prepareRuntime(appInfo!!, jumpParam!!)
                }
                actionLaunch -> {
                    FastHybridManager.initRuntime()
                }
                actionLeaveApp -> {
                    // Unlike the load actions, a missing app id is skipped quietly, although a
                    // missing extras bundle still throws.
                    val appId = intent.extras!!.getString(extraAppId, null)
                    if (appId != null) {
                        FastHybridManager.prepareClient(appId)
                    }
                }
            }
        }
        return START_STICKY_COMPATIBILITY
    }

    /**
     * Skipped on Android O and later and on one device manufacturer. Otherwise any failure is
     * logged and reported as a "native" event instead of crashing the service.
     */
    private fun increasePriority() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BLog.d(
                "SmallAppService",
                "for system version >= Android O, we just ignore increasingPriority job to avoid crash or toasts."
            )
        } else if ("ZUK" == Build.MANUFACTURER) {
            BLog.d(
                "SmallAppService",
                "for ZUK device, we just ignore increasingPriority job to avoid crash."
            )
        } else {
            BLog.d("SmallAppService", "try to increase patch process priority")
            try {
                val contentIntent = Notification()
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    startForeground(34653, contentIntent)
                } else {
                    startForeground(34653, contentIntent)
                    // InnerService takes the same notification id, 34653, as this service.
                    startService(Intent(this, InnerService::class.java))
                }
            } catch (e: Throwable) {
                BLog.e(
                    "SmallAppService",
                    "try to increase patch process priority error:$e"
                )
                SmallAppReporter.reportEvent("native", "increasingPriority", e.message ?: "")
            }
        }
    }

    // 不支持绑定，始终返回 null
    fun bindIntent(intent: Intent?): Nothing? {
        return null
    }

    class InnerService : Service() {
        override fun onBind(intent: Intent?): IBinder? {
            return null
        }

        override fun onCreate() {
            super.onCreate()
            try {
                // Uses the same id, 34653, as the outer service. A failure here is only logged,
                // and stopSelf still runs.
                startForeground(34653, Notification())
            } catch (e: Throwable) {
                BLog.e(
                    "SmallAppService",
                    "InnerService set service for push exception:" + e.message + "."
                )
            }
            stopSelf()
        }

        override fun onDestroy() {
            // Removes this service's foreground notification while it is being destroyed.
            stopForeground(true)
            super.onDestroy()
        }
    }

    /**
     * These values are shared contract strings: senders and onStartCommand must use the same
     * values, so changing one at runtime changes both sides.
     */
    companion object {

        // 使用SmallAppService进行拉起参数的action
        // 提前加载指定应用
        var actionLoadApp = "load_app"

        // 进进程，无需参数
        var actionLaunch = "launch"

        /**
         * Releases the given app id through FastHybridManager.prepareClient; it needs the
         * extraAppId extra.
         */
        var actionLeaveApp = "leave_app"

        // 拉起的同时执行预准备
        var actionLaunchThenPrepare = "launch_then_prepare"

        //参数的extra key
        var extraAppInfo = "app_info"
        var extraJumpParam = "jump_param"
        var extraAppId = "app_id"
    }
}
