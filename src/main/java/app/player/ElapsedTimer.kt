/*
 * Measures time since start() on the boot-relative clock; elapsed reads -1 until start has been
 * called.
 */
package app.player

import android.os.SystemClock

object ElapsedTimer {
    val elapsed: Long
        get() = if (startTime <= 0L) -1L else SystemClock.elapsedRealtime() - startTime

    var startTime = -1L
        private set

    var isPaused = false

    fun start() {
        startTime = SystemClock.elapsedRealtime()
        isPaused = false
    }
}
