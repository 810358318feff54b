package com.bilibili.lib.biliid.utils

import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import tv.danmaku.android.log.BLog
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException

object IdUtils {
    /**
     * This method will always return null or a non-empty string with a maximum length of 64.
     *
     * @param expectedId the id to be sanitized.
     */
    fun sanitizeId(expectedId: String?): String? {
        if (expectedId == null) {
            return null
        }
        val n = expectedId.length
        // bad id is ignored
        if (n == 0 || n > 64) {
            return null
        }
        for (i in 0 until n) {
            val c = expectedId[i]
            // Only ASCII letters, digits, hyphen and underscore pass; any other character rejects
            // the whole id.
            if ((c < 'A' || c > 'Z') && (c < 'a' || c > 'z') && (c < '0' || c > '9') && c != '-' && c != '_') {
                return null
            }
        }
        return expectedId
    }

    /**
     * Retrieve first line of file, trimmed of leading and trailing white space; empty if it can't be read
     */
    fun readFirstLine(f: File): String {
        // Missing or unreadable files return an empty string without being opened.
        if (!f.canRead()) {
            return ""
        }

        var br: BufferedReader? = null
        try {
            br = BufferedReader(FileReader(f))
            val line = br.readLine()
            // Every character up to space, control characters included, counts as whitespace; an
            // empty file yields an empty string.
            return line?.trim { it <= ' ' } ?: ""
        } catch (e: IOException) {
            // Logs only the cause, which may be null, then falls through to return an empty
            // string.
            BLog.e("biliid.mischelper", e.cause)
        } finally {
            try {
                br?.close()
            } catch (e: IOException) {
            }
        }
        return ""
    }

    fun hasPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Each byte becomes two lowercase hex digits, with negative bytes treated as unsigned: {0x0A,
     * 0xFF} gives "0a:ff".
     */
    fun ByteArray.toHexWithColons() = joinToString(separator = ":") { String.format("%02x", it) }
    fun ByteArray.toHex() = joinToString(separator = "") { String.format("%02x", it) }
}
