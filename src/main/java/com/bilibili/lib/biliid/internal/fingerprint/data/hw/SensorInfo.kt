/*
 * Lists every sensor the device reports under the single key sensor, as one bracketed string of
 * quoted "name,vendor" entries.
 */
package com.bilibili.lib.biliid.internal.fingerprint.data.hw

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import com.bilibili.base.BiliContext
import tv.danmaku.android.log.BLog

object SensorInfo {
    fun collectSensors(): Map<String, String> {
        return HashMap<String, String>()
                .apply {
                    put("sensor", sensorList())
                }
    }


    /**
     * 传感器列表
     * ["name,vendor", "name2,vendor2"]
     */
    fun sensorList(): String {
        return try {
            val app = BiliContext.application!!
            // A null application or a failed cast throws an Exception, which is caught below and
            // returns "[]".
            val sensorMgr = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            val sensors = sensorMgr.getSensorList(Sensor.TYPE_ALL)
            // Entries are separated by joinToString's default ", ". For example, two sensors give
            // ["A,X", "B,Y"], and no sensors give "[]".
            sensors.joinToString(prefix = "[", postfix = "]") { "\"${it.name},${it.vendor}\"" }
        } catch (e: Exception) {
            BLog.e("biliid.sensor", e.cause)
            "[]"
        }
    }
}
