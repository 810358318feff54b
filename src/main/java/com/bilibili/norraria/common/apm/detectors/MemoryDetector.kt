/*
 * Reports resident memory in bytes: the second /proc/<pid>/statm field, a page count, multiplied
 * by a 4096-byte page size. Returns null when parsing fails.
 */
package com.bilibili.norraria.common.apm.detectors

import android.os.Process
import com.bilibili.norraria.common.apm.util.ApmUtils

class MemoryDetector : Detector(500) {

    override val type: Int
        get() = 6

    private val statmPath = "/proc/$myPid/statm"

    fun sampleMemory(): Long? {
        val data = ApmUtils.readFirstLineTokens(statmPath, 7)
        return try {
            data[1].toLong() * 4096
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private val myPid = Process.myPid()
    }
}
