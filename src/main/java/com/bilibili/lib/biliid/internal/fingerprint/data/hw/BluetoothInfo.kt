package com.bilibili.lib.biliid.internal.fingerprint.data.hw

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import com.bilibili.base.BiliContext
import com.bilibili.lib.biliid.utils.IdUtils
import tv.danmaku.android.log.BLog

@Suppress("MissingPermission")
object BluetoothInfo {

    /**
     * "btmac": the Bluetooth adapter's address, empty without the permission or an adapter.
     */
    fun collect(): Map<String, String> {
        return HashMap<String, String>().apply {
            put("btmac", address())
        }
    }

    private fun address(): String {
        return try {
            val app = BiliContext.application!!
            if (!IdUtils.hasPermission(app, Manifest.permission.BLUETOOTH)) {
                return ""
            }
            val manager = app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
            manager?.adapter?.address ?: ""
        } catch (e: Exception) {
            BLog.e("biliid.bluetooth", e.cause)
            ""
        }
    }
}
