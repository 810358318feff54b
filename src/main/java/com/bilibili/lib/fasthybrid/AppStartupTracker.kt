/*
 * Hooks small-app setup into the module bootstrap stages, acting only in the main process and in a
 * sub-process whose name ends with "web". onInitialize records the start time for its process kind
 * and initialises FastHybridManager, passing whether this is the main process. onWorkerSetup
 * refreshes reporter config in the main process. onUiSetup, also in the main process only, starts
 * a repeating timer whose ticks go to IdleHandlerSubscriber and whose errors go to
 * ErrorLogSubscriber.
 */
package com.bilibili.lib.fasthybrid

import android.content.Context
import android.os.Build
import android.os.SystemClock
import app.player.TeenagerModeManager
import com.bilibili.api.BiliConfig
import com.bilibili.base.ModuleBootstrap
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class AppStartupTracker: ModuleBootstrap.Stage() {

    companion object {
        private var mainStartTime: Long = 0L
        /**
         * Set only in the web sub-process during onInitialize, so it reads 0 in every other
         * process.
         */
        private var webStartTime: Long = 0L

        fun getWebStartTime(): Long {
            return webStartTime
        }
    }

    override fun onInitialize(context: Context, processName: String?) {
        // Any name containing a colon, such as "app:web", counts as a sub-process; a null name is
        // treated as the main process.
        val isSubProcess = processName != null && processName.contains(":")
        if (isSubProcess && !processName!!.endsWith( "web")) {
            return
        }
        if (!HybridEnv.assertionsEnabled) {
            return
        }

        if (isSubProcess) {
            webStartTime = SystemClock.elapsedRealtime()
            // Passes false here, while the main process passes true later in onWorkerSetup.
            SmallAppReporter.updateConfig(context.applicationContext, false)
        } else {
            mainStartTime = SystemClock.elapsedRealtime()
        }
        FastHybridManager.init(context.applicationContext, processName==null||
                !processName.contains( ":"))

    }

    override fun onWorkerSetup(context: Context, processName: String?) {
        if (processName == null || !processName.contains(":")) {
            SmallAppReporter.updateConfig(context.applicationContext, true)
        }
    }

    override fun onUiSetup(context: Context, processName: String?) {
        if (processName == null || !processName.contains(":")) {
            if (!HybridEnv.assertionsEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return
            }
            // 如果是青少年模式，IdleTaskHandler不会被调用
            if (BiliConfig.getAppSecret() == "android_i" || TeenagerModeManager.getInstance().isTeenagersMode) {
                return
            }
            // The first tick comes after 1 second in the demo app or 2 seconds otherwise, then
            // every 240 seconds; ticks are observed on the main thread so the idle handler lands
            // on the main looper's queue.
            Observable.interval(if (HybridEnv.isDemoApp) 1 else 2,240, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(IdleHandlerSubscriber, ErrorLogSubscriber)
        }
    }


}
