package com.bilibili.lib.biliid.internal.fingerprint.data.android

import android.Manifest
import android.os.Build
import com.bilibili.base.BiliContext
import com.bilibili.lib.biliid.utils.IdUtils

/**
 * Reads device identity from android.os.Build in two groups: a short basic set for the main params
 * and a longer device set that includes the serial.
 */
object BuildInfo {

    fun getBasicProps(): Map<String, String> {
        val data = HashMap<String, String>()
        data["os"] = "android"
        data["osver"] = Build.VERSION.RELEASE
        data["brand"] = Build.BRAND
        data["model"] = Build.MODEL
        // getRadioVersion can return null, so it is replaced with an empty string to keep every
        // map value a String.
        data["band"] = Build.getRadioVersion() ?: ""
        return data
    }

    fun getDeviceProps(): Map<String, String> {
        val data = HashMap<String, String>()
        data["serial"] = getSerial()
        data["device"] = Build.DEVICE
        data["display"] = Build.DISPLAY
        data["cpu_abi"] = Build.CPU_ABI
        data["cpu_abi2"] = Build.CPU_ABI2
        data["manufacturer"] = Build.MANUFACTURER
        data["hardware"] = Build.HARDWARE
        data["product"] = Build.PRODUCT
        data["fingerprint"] = Build.FINGERPRINT
        return data
    }

    /**
     * Uses Build.SERIAL unless blank or unknown. Otherwise it uses Build.getSerial on API 26 and
     * above with READ_PHONE_STATE granted, and an empty string in all other cases.
     */
    private fun getSerial(): String {
        val s = Build.SERIAL
        if (!s.isNullOrBlank() && s != Build.UNKNOWN) {
            return s
        }
        // Requires the application to be registered with BiliContext; the !! throws otherwise.
        val ctx = BiliContext.getApplication()!!
        return if (IdUtils.hasPermission(ctx, Manifest.permission.READ_PHONE_STATE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Build.getSerial()
        } else {
            ""
        }
    }

}
