/*
 * Logs, under the "fastHybrid" tag, how many milliseconds a package's ability import took,
 * measured on the elapsed-realtime clock from the start time given at construction.
 */
package com.bilibili.lib.fasthybrid.runtime.bridge

import android.os.SystemClock
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import rx.functions.Action0
import tv.danmaku.android.log.BLog

internal class ImportCostLogger(
    private val info: AppPackageInfo,
    private val startTime: Long
) : Action0 {
    override fun call() {
        BLog.d(
            "fastHybrid",
            "${info.appInfo.clientID} importAbilities finished cost: ${SystemClock.elapsedRealtime() - startTime}"
        )
    }
}
