package com.bilibili.lib.biliid.internal.fingerprint.data.android

import android.content.pm.PackageManager
import com.bilibili.base.BiliContext
import tv.danmaku.android.log.BLog
import java.io.BufferedReader
import java.io.FileReader

/**
 * Checks for Xposed and Substrate through installed package names, the current call stack and
 * library paths in the process maps, and reports the result as string map entries.
 */
object HookDetector {

    fun detect(): Map<String, String> {
        val data = HashMap<String, String>()
        if (detectByPackages().isClean()) {
            data["axposed"] = false.toString()
        }
        // The final flags merge the stack and maps checks by OR. For example, xposed found on the
        // stack and substrate found in maps give axposed "true" and maps "xposed", because the
        // when tests xposed first.
        val isXposed = detectByStack()
        val isSubstrate = detectByMaps()
        val axposed = isXposed.xposed || isSubstrate.xposed
        val asubstrate = isXposed.substrate || isSubstrate.substrate
        data["axposed"] = (axposed || asubstrate).toString()
        data["maps"] = when {
            axposed -> "xposed"
            asubstrate -> "substrate"
            else -> ""
        }
        return data
    }

    /**
     * Scans every installed package name for either substring. An Exception is logged, and the
     * flags found up to that point are returned.
     */
    private fun detectByPackages(): Hook {
        val res = Hook(false, false)
        try {
            val pm = BiliContext.getApplication()!!.packageManager
            for (packInfo in pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
                if (packInfo.packageName.contains("xposed")) {
                    res.xposed = true
                }
                if (packInfo.packageName.contains("substrate")) {
                    res.substrate = true
                }
            }
        } catch (t: Exception) {
            BLog.e("biliid.hook", t.cause)
        }
        return res
    }

    // Inspects the current call stack for frames injected by hook frameworks.
    private fun detectByStack(): Hook {
        val res = Hook(false, false)
        try {
            // Throwing and catching a local exception captures this thread's stack without other
            // effects.
            throw Exception("hook")
        } catch (e: Exception) {
            for (element in e.stackTrace) {
                if (element.className.contains("de.robv.android.xposed.XposedBridge")) {
                    res.xposed = true
                }
                if (element.className.contains("substrate")) {
                    res.substrate = true
                }
            }
        }
        return res
    }

    private fun detectByMaps(): Hook {
        val res = Hook(false, false)
        try {
            val linkedHashSet = HashSet<String>()
            var currentLine: String?
            val pid = android.os.Process.myPid()
            // Keeps only lines ending in .so or .jar, and takes the text after the last space as
            // the path. For example, a line ending " /system/lib/libc.so" yields
            // "/system/lib/libc.so". The set drops repeated mappings of the same file.
            val bufferedReader = BufferedReader(FileReader("/proc/$pid/maps"))
            while ((bufferedReader.readLine().also { currentLine = it }) != null) {
                if (currentLine!!.endsWith(".so") || currentLine!!.endsWith(".jar")) {
                    val n = currentLine!!.lastIndexOf(" ") + 1
                    linkedHashSet.add(currentLine!!.substring(n))
                }
            }
            bufferedReader.close()
            for (element in linkedHashSet) {
                if (element.contains("xposed")) {
                    res.xposed = true
                }
                if (element.contains("substrate")) {
                    res.substrate = true
                }
            }
        } catch (t: Exception) {
            BLog.e("biliid.hook", t.cause)
        }
        return res
    }

}
