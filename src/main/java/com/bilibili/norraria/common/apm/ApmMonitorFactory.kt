/*
 * Returns an ApmMonitorImpl only when the app key equals "test" and the device runs Jelly Bean or
 * later; otherwise returns a NoOpApmMonitor.
 */
@file:JvmName("ApmMonitorFactory")

package com.bilibili.norraria.common.apm

import android.content.Context
import android.os.Build
import com.bilibili.api.ApiConfig

fun createMonitor(context: Context): ApmMonitor {
    val enabled = false or
            ("test" == ApiConfig.getAppKey())

    return if (enabled and (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)) {
        ApmMonitorImpl(context)
    } else {
        NoOpApmMonitor()
    }
}
