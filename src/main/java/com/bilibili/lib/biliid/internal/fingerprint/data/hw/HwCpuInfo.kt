/*
 * Gathers CPU, memory and storage facts into one string map under the keys cpuCount, cpuModel,
 * cpuVendor, cpuFreq, mem and totalSpace. collectSystemInfo is the only public entry point. Its
 * helpers read /proc and sysfs text through Bridge.read, and query ActivityManager and StatFs. The
 * memory and storage helpers turn any failure into 0. The CPU readers catch nothing themselves.
 */
package com.bilibili.lib.biliid.internal.fingerprint.data.hw

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import com.bilibili.base.BiliContext
import com.bilibili.lib.biliid.internal.fingerprint.data.Bridge
import tv.danmaku.android.log.BLog

/**
 * Holds no state, so every call reads the sources again.
 */
@Suppress("LocalVariableName")
object HwCpuInfo {

    fun collectSystemInfo(): Map<String, String> {
        return HashMap<String, String>()
                .apply {
                    put("cpuCount", Runtime.getRuntime().availableProcessors().toString())
                    // The pair is destructured so the model and vendor are stored under separate
                    // keys. Either one may be an empty string when /proc/cpuinfo lacks the line.
                    readCpuModelAndVendor().run {
                        val (model, vendor) = this
                        put("cpuModel", model)
                        put("cpuVendor", vendor)
                    }
                    put("cpuFreq", readMaxCpuFreq())
                    put("mem", totalMemory().toString())
                    put("totalSpace", totalStorage().toString())
                }
    }


    /**
     * Scans /proc/cpuinfo line by line and splits each line at its first colon only, so a value
     * that contains colons stays whole. For example, "model name : ARMv7 Processor rev 1 (v7l)"
     * gives the model "ARMv7 Processor rev 1 (v7l)". Keys are matched case-insensitively. When a
     * key repeats, as it does per core, the last occurrence wins.
     */
    private fun readCpuModelAndVendor(): Pair<String, String> {
        val cpuInfo = String(Bridge.read("/proc/cpuinfo"))
        var model = ""
        var vendor = ""
        cpuInfo.split("\n").forEach { line ->
            Regex(":").split(line, 2).takeIf { it.size >= 2 }?.also {
                val key = it[0].trim()
                val value = it[1].trim()
                if (key.equals("model name", ignoreCase = true)) {
                    model = value
                }
                if (key.equals("cpu implementer", ignoreCase = true)) {
                    vendor = cpuImplementerName(value)
                }
                // Both this key and "cpu implementer" write vendor, so whichever appears later in
                // the file decides the result.
                if (key.equals("vendor_id", ignoreCase = true)) {
                    vendor = value
                }
            }
        }
        return model to vendor
    }

    /**
     * Lowercases the input first so that, for example, "0X4D" still matches "0x4d". An unmatched
     * code returns "Unknown" followed by the original unlowered text, e.g. "0x48" gives
     * "Unknown0x48".
     */
    private fun cpuImplementerName(implement: String): String {
        return when (implement.toLowerCase()) {
            "0x41" -> "ARM"
            "0x44" -> "DEC"
            "0x51" -> "Qualcomm"
            "0x56" -> "Marvell"
            "0x4d" -> "Moto"
            "0x69" -> "Intel"
            else -> "Unknown$implement"
        }
    }

    /**
     * Returns the trimmed text of cpu0's cpuinfo_max_freq exactly as the kernel wrote it. No other
     * core is consulted.
     */
    private fun readMaxCpuFreq(): String {
        val result = Bridge.read("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq")
        val max = String(result).trim()
        val result2 = Bridge.read("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq")
        val min = String(result2).trim()
        return max
    }

    /**
     * Reports total RAM in bytes from MemoryInfo.totalMem, which is only read on Jelly Bean and
     * later; older releases give 0. A missing ActivityManager also gives 0. Any Throwable,
     * including a null application hitting `!!`, is logged and gives 0.
     */
    private fun totalMemory(): Long {
        return try {
            val app = BiliContext.application!!
            val am = app.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            am?.let {
                val mi = ActivityManager.MemoryInfo()
                it.getMemoryInfo(mi)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mi.totalMem
                } else {
                    0L
                }
            } ?: 0L
        } catch (e: Throwable) {
            BLog.e("biliid.core", e.message)
            0L
        }
    }

    /**
     * Reports the capacity of the external storage root as blockCount × blockSize. For example,
     * 1,000,000 blocks of 4096 bytes give 4,096,000,000. From API 18 the Long getters are used.
     * Before that the Int values are widened before multiplying, so the product cannot overflow
     * Int. Any Exception is logged and gives 0.
     */
    private fun totalStorage(): Long {
        return try {
            val root = Environment.getExternalStorageDirectory()
            val fs = StatFs(root.absolutePath)
            val blockSize: Long
            val blockCount: Long
            val availableBlocks: Long
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = fs.blockSizeLong
                availableBlocks = fs.availableBlocksLong
                blockCount = fs.blockCountLong
            } else {
                blockSize = fs.blockSize.toLong()
                availableBlocks = fs.availableBlocks.toLong()
                blockCount = fs.blockCount.toLong()
            }

            blockCount * blockSize
        } catch (e: Exception) {
            BLog.e("biliid.core", e.cause)
            0
        }
    }
}
