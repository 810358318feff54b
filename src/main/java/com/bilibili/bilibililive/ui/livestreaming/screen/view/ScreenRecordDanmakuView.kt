package com.bilibili.bilibililive.ui.livestreaming.screen.view

import android.os.SystemClock

import com.bilibili.bilibililive.api.entity.AnchorTaskInfo

/**
 * What the screen stream keeps of its room for the anchor: the online count's peak and the live
 * time since the stream went up (the stream-ended page shows both), the anchor task on show until
 * it is looked over, and the report flag.
 */
class ScreenRecordDanmakuView {

    var maxOnLines: Int = 0
        private set

    private var liveStartMillis: Long = 0

    var anchorTask: AnchorTaskInfo? = null
        private set

    var reportFlag: Boolean = false
        private set

    /** 0 until the stream is up. */
    val liveTimeInSeconds: Int
        get() = if (liveStartMillis == 0L) 0 else ((SystemClock.elapsedRealtime() - liveStartMillis) / 1000).toInt()

    /** The stream is up with this many online: the live time starts on the first call. */
    fun updateOnline(online: Int) {
        if (liveStartMillis == 0L) {
            liveStartMillis = SystemClock.elapsedRealtime()
        }
        maxOnLines = Math.max(maxOnLines, online)
    }

    fun showAnchorTask(task: AnchorTaskInfo) {
        anchorTask = task
    }

    fun onLookOverTask() {
        anchorTask = null
    }

    fun updateReportFlag(reportFlag: Boolean) {
        this.reportFlag = reportFlag
    }
}
