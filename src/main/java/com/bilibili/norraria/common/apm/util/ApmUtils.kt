/*
 * Stateless helpers for performance monitoring: hex MD5 digests, recursive file deletion, device
 * naming, an approximate process start time, timestamp formatting, stack-trace compaction and
 * first-line file tokenizing. The two stack-trace methods share isSystemPackage and collapse each
 * run of consecutive android., java. or com.android. frames into that run's last frame.
 */
package com.bilibili.norraria.common.apm.util

import android.os.Build
import android.os.SystemClock
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

object ApmUtils {
    private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")

    fun md5(str: String): String {
        val md = MessageDigest.getInstance("MD5")
        val result = md.digest(str.toByteArray())
        return result.joinToString(separator = "") { toHex(it) }
    }

    private fun toHex(b: Byte): String {
        // Masking to 0..255 keeps negative bytes unsigned, so -1 becomes "ff" rather than a
        // sign-extended "ffffffff".
        val i = b.toInt().and(0xff)
        var hexStr = Integer.toHexString(i)
        // A single hex digit is left-padded, so 10 gives "0a"; every byte yields two characters
        // and an MD5 digest yields 32.
        if (hexStr.length == 1) {
            hexStr = "0$hexStr"
        }
        return hexStr
    }

    fun deleteRecursively(file: File) {
        if (file.exists()) {
            if (file.isDirectory) {
                // Children go first because File.delete fails on a directory that still has
                // entries.
                file.listFiles().forEach { deleteRecursively(it) }
            }
            file.delete()
        }
    }

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // When the model already begins with the manufacturer, that prefix is not repeated:
        // manufacturer "X" with model "X 1" gives "X 1", not "X X 1".
        return if (model.startsWith(manufacturer)) {
            model.capitalize()
        } else {
            manufacturer.capitalize() + " " + model
        }
    }

    /**
     * 启动时间指的是app进程的启动时间。
     * 该方法仅仅返回一个近似值。
     */
    fun getStartupTimeMillis() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // Wall-clock time minus the elapsed-realtime span since the process started.
        System.currentTimeMillis() -
                (SystemClock.elapsedRealtime() - android.os.Process.getStartElapsedRealtime())
    } else {
        // Before N, the calling thread's CPU time stands in for the elapsed span.
        System.currentTimeMillis() - SystemClock.currentThreadTimeMillis()
    }

    fun formatTimestamp(timestampMillis: Long): String = DATE_FORMAT.format(Date(timestampMillis))

    fun isSystemPackage(packageName: String): Boolean =
            packageName.startsWith("android.") || packageName.startsWith("java.") ||
                    packageName.startsWith("com.android.")

    fun simplifyStackTrace(stackTrace: Array<StackTraceElement>): String {
        val sb = StringBuilder()
        var i = 0
        while (i < stackTrace.size) {
            val element = stackTrace[i]
            if (isSystemPackage(element.className)) {
                // Skips ahead so i lands on the last frame of a system run; for [app.A, java.X,
                // android.Y, app.B] the output is A in full, then "android.Y.<method>", then B in
                // full.
                while (i + 1 < stackTrace.size &&
                        isSystemPackage(stackTrace[i + 1].className)) {
                    i++
                }
                sb.append(stackTrace[i].className).append('.').append(stackTrace[i].methodName)
                        .append('\n')
                i++
                continue
            }
            sb.append(stackTrace[i]).append('\n')
            i++
        }
        return sb.toString()
    }

    fun filterStackTrace(stackTrace: Array<StackTraceElement>): List<StackTraceElement> =
            mutableListOf<StackTraceElement>().also {
                var i = 0
                while (i < stackTrace.size) {
                    val element = stackTrace[i]
                    // Same collapse as simplifyStackTrace, but it keeps the run's last
                    // StackTraceElement itself instead of text.
                    if (isSystemPackage(element.className)) {
                        // 所有连续系统类的调用, 作为一个frame保存
                        while (i + 1 < stackTrace.size &&
                                isSystemPackage(stackTrace[i + 1].className)) {
                            i++
                        }
                    }
                    it.add(stackTrace[i])
                    i++
                }
            }

    /**
     * Reads the first line of the file at [path] and returns its non-empty space separated
     * tokens, or an empty list if reading fails. It does file I/O, so avoid the main thread.
     */
    fun readFirstLineTokens(path: String, flags: Int): List<String> {
        return try {
            BufferedReader(FileReader(File(path))).use {
                // Repeated spaces produce empty tokens, which are dropped; an empty file makes
                // readLine return null, and the resulting exception yields an empty list.
                it.readLine().split(Pattern.compile(" ", flags)).filter { it.isNotEmpty() }
            }
        } catch (e: Exception) {
            // ignored
            listOf()
        }
    }

}
