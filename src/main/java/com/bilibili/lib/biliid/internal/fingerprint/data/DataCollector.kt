package com.bilibili.lib.biliid.internal.fingerprint.data

import app.player.AdIdParams
import app.player.Data as BuvidParams
import app.player.EnvParams
import com.bilibili.lib.biliid.internal.fingerprint.data.android.BuildInfo
import com.bilibili.lib.biliid.internal.fingerprint.data.android.HookDetector
import com.bilibili.lib.biliid.internal.fingerprint.data.android.PropertyCollector
import com.bilibili.lib.biliid.internal.fingerprint.data.android.VaInfo
import com.bilibili.lib.biliid.internal.fingerprint.data.android.VmInfo
import com.bilibili.lib.biliid.internal.fingerprint.data.hw.BluetoothInfo
import com.bilibili.lib.biliid.internal.fingerprint.data.hw.CameraInfo
import com.bilibili.lib.biliid.internal.fingerprint.data.hw.HwCpuInfo
import com.bilibili.lib.biliid.internal.fingerprint.data.hw.NetworkInfo2
import com.bilibili.lib.biliid.internal.fingerprint.data.hw.ScreenInfo
import com.bilibili.lib.biliid.internal.fingerprint.data.hw.SensorInfo
import com.bilibili.lib.biliid.utils.BiliIdManager
import tv.danmaku.android.log.BLog

/**
 * Builds the params object from three maps: the filtered main collection, native properties and
 * Build device props. Each section, and each sub-collector of the main one, can be turned off by
 * name through the skip options in the device info.
 */
object DataCollector {

    fun collect(): BuvidParams {
        val skipOptions = BiliIdManager.requireInstance()!!.getDeviceInfo().skipOptions
        // Logs the option set, for example "Skip options=[hook, vm]."
        BLog.dfmt("biliid.data", "Skip options=%s.", skipOptions.joinToString(prefix = "[", postfix = "]"){ "$it" })
        // Skipping "main" drops everything collectFiltered adds, including the common env params
        // and the ad-id defaults. "property" and "sys" skip the other two maps, and each skipped
        // map is replaced by an empty map.
        val buvidData = if (skipOptions.contains("main")) emptyMap() else collectFiltered(skipOptions)
        val propData = if (skipOptions.contains("property")) emptyMap() else PropertyCollector.collectProperties()
        val sysData = if (skipOptions.contains("sys")) emptyMap() else BuildInfo.getDeviceProps()
        return BuvidParams(buvidData, propData, sysData)
    }

    /**
     * Common params and basic build props are always included. Because later putAll calls
     * overwrite earlier keys, the order sets precedence. For example, a key returned by both the
     * common params and SensorInfo ends up with the SensorInfo value. The ad-id defaults come last
     * and override any matching key from every collector before them.
     */
    private fun collectFiltered(skipOptions: Set<String>): Map<String, String> {
        val data = HashMap<String, String>()
        data.putAll(EnvParams.getCommonParams())

        data.putAll(BuildInfo.getBasicProps())

        if (!skipOptions.contains("hook")) {
            data.putAll(HookDetector.detect())
        }

        if (!skipOptions.contains("va")) {
            data.putAll(VaInfo.collect())
        }
        if (!skipOptions.contains("vm")) {
            data.putAll(VmInfo.collect())
        }
        if (!skipOptions.contains("bluetooth")) {
            data.putAll(BluetoothInfo.collect())
        }
        if (!skipOptions.contains("camera")) {
            data.putAll(CameraInfo.collect())
        }
        if (!skipOptions.contains("core")) {
            data.putAll(HwCpuInfo.collectSystemInfo())
        }
        if (!skipOptions.contains("network")) {
            data.putAll(NetworkInfo2.collectNetwork())
        }
        if (!skipOptions.contains("screen")) {
            data.putAll(ScreenInfo.collectScreen())
        }
        if (!skipOptions.contains("sensor")) {
            data.putAll(SensorInfo.collectSensors())
        }

        data.putAll(AdIdParams.getAdIdDefaults())
        return data
    }

}
