/*
 * Pairs a log id and an extension map with app and device values captured once, at construction.
 * Because construction reads ApmDelegateHolder, it throws unless a delegate has been set.
 */
package app.player

import android.os.Build
import android.os.SystemClock

class ApmEvent(
        val logId: Long,
        val extension: Map<String, String>
) {
    val appKey: String = ApmDelegateHolder.getAppKey()
    val platform: String = "android"
    val os: String = "android"
    val channel: String = ApmDelegateHolder.getChannel()
    val brand: String? = Build.BRAND
    val model: String? = Build.MODEL
    val osVersion: String? = Build.VERSION.RELEASE
    private val buildTime: Long = ApmDelegateHolder.getBuildTime()
    val networkType: String = ApmDelegateHolder.getNetworkType()
    /**
     * Wall-clock time of device boot: if now is 1,000,000 ms and 400,000 ms have passed since
     * boot, this is 600,000.
     */
    val bootTime: Long = System.currentTimeMillis() - SystemClock.elapsedRealtime()
    val sequence: Long = ApmDelegateHolder.getSequence()

    /**
     * Equality and the hash use only logId and extension, so two events captured at different
     * times with different device values still compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApmEvent) return false

        if (logId != other.logId) return false
        if (extension != other.extension) return false

        return true
    }

    override fun hashCode(): Int {
        var result = logId.hashCode()
        result = 31 * result + extension.hashCode()
        return result
    }

    override fun toString(): String {
        return "ApmEvent(logId=$logId, extension=$extension)"
    }
}
