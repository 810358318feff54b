/*
 * Hooks the column module into app startup. It stores the Application, does extra setup only in
 * the main process, and initialises the foreground monitor in every process.
 */
package com.bilibili.column.base

import android.app.Application
import android.content.Context
import android.text.TextUtils
import app.player.ForegroundMonitor2
import com.bilibili.base.ModuleBootstrap
import com.bilibili.column.helper.SentinelManager
import com.bilibili.column.ui.detail.ColumnDetailActivity
import com.bilibili.column.ui.detail.DetailLikeAnimator

class ColumnAppInitializer : ModuleBootstrap.Stage() {

    override fun onInitialize(context: Context, processName: String?) {
        // Assumes the context passed in is the Application itself; any other Context would throw
        // ClassCastException here.
        ColumnApplication.instance.application = context as Application

        if (!TextUtils.isEmpty(processName)) {
            // a process name without ':' is the main process
            if (processName?.indexOf(":") == -1) {
                SentinelManager.getInstance().getStartupMonitor().start()
                ColumnDetailActivity.setGuideEnabled(true)
                DetailLikeAnimator.preloadResource()
            } else if (processName!!.contains("web")) {
                // nothing is set up for the web process
            }
        }

        // Runs whatever the process name is, including null or empty.
        ForegroundMonitor2.getInstance().init(context.applicationContext as Application)
    }

    /**
     * The later stages need no work for this module.
     */
    override fun onWorkerSetup(context: Context, processName: String?) = Unit
    override fun onUiSetup(context: Context, processName: String?) = Unit
}
