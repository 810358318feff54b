/*
 * Samples CPU and memory figures as pipe-separated text lines through a runnable that re-posts
 * itself every 3000 ms on the base handler. Each run reads total CPU jiffies from /proc/stat,
 * per-process CPU jiffies from /proc/<pid>/stat, and memory from ActivityManager. It then appends
 * one line to the CPU list and one line to the memory list. Both lists keep at most 21 entries,
 * dropping the oldest, and MonitorManager reads them to write its log files.
 */
package com.bilibili.norraria.videoliveplayer.ui.monitor

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Debug

import java.io.File
import java.util.LinkedList
import java.util.Scanner

class NormalMonitor : BaseMonitor() {

    private val maxSamples: Long = 20
    private val memorySamples = LinkedList<String>()
    private val cpuSamples = LinkedList<String>()
    private var processCpuStats = ""
    private var processMemStats = ""
    private var totalMemory: String? = null
    private var memoryThreshold: String? = null
    /**
     * Computed once at construction from the runtime's max heap; for example, 268435456 bytes
     * gives 256.00M.
     */
    private val maxHeapSize: String = computeMaxHeapSize()
    fun getMemorySamples(): LinkedList<String> {
        return memorySamples
    }

    fun getCpuSamples(): LinkedList<String> {
        return cpuSamples
    }

    private fun addCpuSample(cpuTime: String) {
        if (cpuSamples.size > maxSamples) {
            cpuSamples.poll()
        }
        cpuSamples.offer(cpuTime)
    }

    private fun addMemorySample(memoryTime: String) {
        if (memorySamples.size > maxSamples) {
            memorySamples.poll()
        }
        memorySamples.offer(memoryTime)
    }

    private fun getTotalCpuTime(): Long {
        var scan: Scanner? = null
        try {
            val file = File("/proc/stat")
            if (!file.exists()) return 0
            scan = Scanner(file)
            scan.next()
            // Skips the leading cpu label of the aggregate first line and sums its next seven
            // cumulative jiffy counters; any read or parse failure yields 0.
            return scan.nextLong() + scan.nextLong() + scan.nextLong() + scan.nextLong() + scan.nextLong() + scan.nextLong() + scan.nextLong()
        } catch (e: Exception) {
            return 0
        } finally {
            scan?.close()
        }
    }

    private fun getProcessCpuTime(pid: Int): Long {
        var scan: Scanner? = null
        try {
            val file = File("/proc/$pid/stat")
            if (!file.exists()) return 0
            scan = Scanner(file)
            // skip the fields before the process cpu times
            var i = 0
            // Skips 13 fields so the next four reads are utime, stime, cutime and cstime, which
            // are summed as the process's CPU jiffies; failures return 0.
            while (scan.hasNext() && i < 13) {
                scan.next()
                i++
            }
            return scan.nextLong() + scan.nextLong() + scan.nextLong() + scan.nextLong()
        } catch (e: Exception) {
        } finally {
            scan?.close()
        }
        return 0
    }


    private fun getProcessMemory(pid: Int, context: Context): String {

        var processMemory = ""
        try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfoArr: Array<Debug.MemoryInfo> = activityManager.getProcessMemoryInfo(intArrayOf(pid))
            val memoryInfo: Debug.MemoryInfo = memoryInfoArr[0]
            // Both values come in kB and are shown in MB as totalPss|dalvikPrivateDirty; for
            // example, a totalPss of 204800 gives 200.00M. An exception yields an empty string.
            processMemory = "${(memoryInfo.totalPss * 1f / 1024).formatTwoDecimals()}M|${(memoryInfo.dalvikPrivateDirty * 1f / 1024).formatTwoDecimals()}M"
        } catch (e: Exception) {
            return processMemory
        }
        return processMemory
    }

    private fun getTotalMemory(): Long {
        var scanner: Scanner? = null
        try {
            val file = File("/proc/meminfo")
            if (!file.exists()) return 0
            scanner = Scanner(file)
            // Reads the first line of /proc/meminfo (MemTotal) and returns its kB figure, which
            // the pre-API-16 branch below turns into GB; for example, 4000000 gives 3.81G.
            // Failures return 0.
            val memorBytes = scanner.nextLine()
            // Split units like this: MemTotal:        7992460 kB
            val bytes = memorBytes.split(" +".toRegex())
            // remove kb here
            return bytes[1].toLong()
        } catch (ex: Exception) {
            return 0
        } finally {
            scanner?.close()
        }
    }

    private fun getSystemMemoryInfo(context: Context): String {
        var systemMemory = ""
        try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            // Total memory and the low-memory threshold are formatted once and cached; only
            // available memory is re-read on each call.
            if (totalMemory.isNullOrEmpty()) {
                totalMemory = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    "${(memoryInfo.totalMem * 1f / 1024f / 1024f / 1024f).formatTwoDecimals()}G"
                } else {
                    "${(getTotalMemory() * 1f / 1024f / 1024f).formatTwoDecimals()}G"
                }
            }
            if (memoryThreshold.isNullOrEmpty()) {
                memoryThreshold = "${(memoryInfo.threshold * 1f / 1024f / 1024f).formatTwoDecimals()}M"
            }
            // The result is available|total|threshold, with bytes shown as G or M; for example, an
            // availMem of 2147483648 gives 2.00G.
            systemMemory =
                "${(memoryInfo.availMem * 1f / 1024f / 1024f / 1024f).formatTwoDecimals()}G|$totalMemory|$memoryThreshold"
        } catch (e: Exception) {
            return systemMemory
        }

        return systemMemory
    }

    /**
     * 计算虚拟机的内存上限值
     */
    private fun computeMaxHeapSize(): String {
        return "${(Runtime.getRuntime().maxMemory() * 1f / 1024f / 1024f).formatTwoDecimals()}M"
    }

    private fun updateProcessStats(context: Context) {
        try {
            val runningApps = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
            // Both strings are rebuilt from scratch as |shortName|value pairs for each running
            // process; an exception leaves whatever was appended before it.
            processCpuStats = ""
            processMemStats = ""
            for (processInfo in runningApps) {
                val processShortName = getProcessShortName(processInfo.processName)
                processCpuStats += "|${processShortName}|${getProcessCpuTime(processInfo.pid)}"
                processMemStats += "|${processShortName}|${getProcessMemory(processInfo.pid, context)}"
            }
        } catch (e: Exception) {

        }

    }

    private fun getProcessShortName(processName: String): String {
        val split = processName.split("\\.".toRegex())
        // Returns the last dot-separated segment; for example, a.b.player gives player, and a name
        // without dots is returned whole.
        return split[split.size - 1]
    }

    private lateinit var normalMonitorRunnable: Runnable

    init {
        normalMonitorRunnable = Runnable {
            val currentTotalCpuTime: Long = getTotalCpuTime()
            var systemMemory = ""
            val context = getContext()

            // Without a context only total CPU is fresh, and the process stats keep their last
            // values, which are empty at first.
            if (context != null) {
                systemMemory = getSystemMemoryInfo(context)
                updateProcessStats(context)
            }
            // The line formats match the legends MonitorManager writes: total|pairs for CPU, and
            // process pairs|maxHeap|system memory for memory.
            addCpuSample("$currentTotalCpuTime|$processCpuStats")
            addMemorySample("$processMemStats|$maxHeapSize|$systemMemory")
            // Reschedules itself, so sampling continues while a handler is present; with no
            // handler, nothing is ever sampled.
            getHandler()?.postDelayed(normalMonitorRunnable, 3000)
        }
        getHandler()?.post(normalMonitorRunnable)
    }
}
