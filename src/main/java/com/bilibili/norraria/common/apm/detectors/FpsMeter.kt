/*
 * Counts frames in a sliding one-second window and grades how smooth they are. addFrame appends
 * packs, and each sample call drops packs whose timeMillis is more than 1000 ms behind
 * SystemClock.uptimeMillis. So timeMillis must come from that clock, and packs must be added in
 * time order for pruning from the head to work. The remaining count is the fps, which is combined
 * with the spread of frame intervals into a JankLevel.
 */
package com.bilibili.norraria.common.apm.detectors

import android.os.SystemClock
import com.bilibili.norraria.common.apm.FrameTimePack
import java.util.LinkedList

class FpsMeter : Detector(500) {

    data class FpsData(
            val timeMillis: Long,
            val fps: Int,
            val jankLevel: JankLevel
    )

    enum class JankLevel {
        GOOD,
        MEDIUM,
        BAD
    }

    override val type: Int
        get() = 1

    private val frameTimes = LinkedList<FrameTimePack>()

    fun addFrame(frameTimePack: FrameTimePack) {
        frameTimes.add(frameTimePack)
    }

    fun sample(): FpsData {
        val curt = SystemClock.uptimeMillis()
        // Keep only the frames of the last second
        while (true) {
            val pack = frameTimes.peek()
            if ((pack != null) && ((curt - pack.timeMillis) > 1 * 1000)) {
                frameTimes.remove()
            } else {
                break
            }
        }
        val fps = frameTimes.size
        val stdDev = calculateStdDev()
        // Examples: 55 frames with 5 ms deviation is GOOD, 30 frames with 8 ms is MEDIUM, and 30
        // frames with 12 ms is BAD. Fewer than 10 frames is always BAD.
        val jankLevel = if (fps < 10) {
            JankLevel.BAD
        } else if (fps < 40) {
            if (stdDev < 10) JankLevel.MEDIUM else JankLevel.BAD
        } else {
            if (stdDev < 10) JankLevel.GOOD else if (stdDev < 50) JankLevel.MEDIUM else JankLevel.BAD
        }

        // The timestamp uses wall-clock time, unlike the uptime clock used for pruning.
        return FpsData(System.currentTimeMillis(), frameTimes.size, jankLevel)
    }

    // Standard deviation of the frame intervals in milliseconds
    private fun calculateStdDev(): Double {
        var dev = 0.0
        // Fewer than three frames yields 0.0. Frames at 0, 16, 32 and 48 ms give three 16 ms
        // intervals, an average of 16 and a deviation of 0.
        if (frameTimes.size > 2) {
            var totalMs = 0L
            for (i in 1..frameTimes.size - 1) {
                totalMs += frameTimes[i].frameTimeNano - frameTimes[i - 1].frameTimeNano
            }
            val ave = 1.0 * totalMs / (frameTimes.size - 1) / 1000000
            var stdev = 0.0
            for (i in 1..(frameTimes.size - 1)) {
                stdev += Math.pow(((frameTimes[i].frameTimeNano - frameTimes[i - 1].frameTimeNano) / 1_000_000 - ave), 2.0)
            }
            dev = Math.sqrt(stdev / (frameTimes.size - 1))
        }
        return dev
    }

    companion object
}
