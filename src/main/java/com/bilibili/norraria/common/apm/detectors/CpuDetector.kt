/*
 * Estimates this process's share of total CPU time. It reads the aggregate line of /proc/stat and
 * this process's /proc/<pid>/stat, then compares tick counts between successive calls. The first
 * successful call only stores baselines and reports 0, and a parse failure also reports 0.
 */
package com.bilibili.norraria.common.apm.detectors

import android.os.Build
import android.os.Process
import com.bilibili.norraria.common.apm.util.ApmUtils

class CpuDetector : Detector(500) {

    override val type: Int
        get() = 5

    private val systemStatPath = "/proc/stat"
    private val processStatPath = "/proc/$myPid/stat"
    private var lastTotalTime = 0L
    private var lastProcessTime = 0L

    fun sampleCpuUsage(): Float? {
        // On Android O and later it returns null before reading any file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return null
        }
        val systemData = ApmUtils.readFirstLineTokens(systemStatPath, 18)
        val processData = ApmUtils.readFirstLineTokens(processStatPath, 18)
        return try {
            // Sum of the system cpu time fields
            val currSTime = (systemData[1].toLong() + systemData[2].toLong() + systemData[3].toLong() + (systemData[4].toLong() +
                    systemData[5].toLong() + systemData[6].toLong() + systemData[7].toLong()))

            // utime, stime, cutime and cstime of this process
            val currPTime = processData[13].toLong() + processData[14].toLong() +
                    processData[15].toLong() + processData[16].toLong()

            // A zero process baseline means there is no earlier sample, so this call only records
            // both totals.
            if (lastProcessTime == 0L) {
                lastProcessTime = currPTime
                lastTotalTime = currSTime
                0f
            } else {
                // Ratio of the tick deltas: for example, 50 process ticks over 1000 total ticks
                // gives 0.05, which FloatingApmView.setCpuUsage shows as 5.0%.
                val r = 1f * (currPTime - lastProcessTime) / (currSTime - lastTotalTime)
                lastProcessTime = currPTime
                lastTotalTime = currSTime
                r
            }
        } catch (e: Exception) {
            0f
        }
    }

    companion object {
        private val myPid = Process.myPid()
    }
}
