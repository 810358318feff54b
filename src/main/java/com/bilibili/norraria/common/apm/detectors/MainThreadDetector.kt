/*
 * Captures the main looper thread's current stack from the calling thread, and returns null if
 * reading it throws.
 */
package com.bilibili.norraria.common.apm.detectors

import android.os.Looper

class MainThreadDetector : Detector(16) {

    private val mainThread = Looper.getMainLooper().thread

    override val type: Int
        get() = 3

    fun sampleStackTrace(): Array<StackTraceElement>? {
        return try {
            mainThread.stackTrace
        } catch (e: Exception) {
            null
        }
    }

    companion object
}
