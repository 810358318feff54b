/*
 * Base for periodic detectors that re-post a delayed Handler message, keyed by type, after each
 * interval.
 */
package com.bilibili.norraria.common.apm.detectors

import android.os.Handler

abstract class Detector(val scheduleIntervalMillis: Long = 1000L) {
    abstract val type: Int

    fun scheduleNext(handler: Handler) {
        handler.sendMessageDelayed(handler.obtainMessage(type), scheduleIntervalMillis)
    }
}
