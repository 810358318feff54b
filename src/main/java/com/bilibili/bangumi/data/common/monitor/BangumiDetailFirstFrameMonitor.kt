package com.bilibili.bangumi.data.common.monitor

import android.os.SystemClock
import tv.danmaku.android.log.BLog

/**
 * Times the season detail's way to its first frame: a stage opened by beginStage (11, the season
 * request) is closed by endStage (12 loaded, 13 failed); markStep notes the player's steps (30
 * resolving, 31/32 resolved or failed, 40 first frame, 50 first start) against the same start.
 */
object BangumiDetailFirstFrameMonitor {

    private const val TAG = "BangumiFirstFrame"

    private var startTime = 0L

    @JvmStatic
    fun beginStage(stage: Int, seasonId: Long?) {
        startTime = SystemClock.elapsedRealtime()
        BLog.i(TAG, "stage $stage begins, season $seasonId")
    }

    @JvmStatic
    fun endStage(stage: Int, seasonId: Long) {
        BLog.i(TAG, "stage $stage after ${elapsed()} ms, season $seasonId")
    }

    @JvmStatic
    fun markStep(step: Int) {
        BLog.i(TAG, "step $step after ${elapsed()} ms")
    }

    private fun elapsed() = if (startTime == 0L) 0L else SystemClock.elapsedRealtime() - startTime
}
