package com.bilibili.lib.biliid.internal.fingerprint.data.hw

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import com.bilibili.base.BiliContext
import tv.danmaku.android.log.BLog

object CameraInfo {

    /**
     * "camcnt": the number of cameras; "campx", "camzoom" and "camlight": for each camera its
     * largest pixel array, largest digital zoom and whether it has a flash, as JSON arrays.
     */
    fun collect(): Map<String, String> {
        val data = HashMap<String, String>()
        try {
            val app = BiliContext.application!!
            val manager = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val ids = manager.cameraIdList
            val chars = ids.map { manager.getCameraCharacteristics(it) }
            data["camcnt"] = ids.size.toString()
            data["campx"] = chars.joinToString(prefix = "[", postfix = "]") {
                val size = it.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE)
                "\"${size?.width ?: 0}x${size?.height ?: 0}\""
            }
            data["camzoom"] = chars.joinToString(prefix = "[", postfix = "]") {
                "${it.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) ?: 0f}"
            }
            data["camlight"] = chars.joinToString(prefix = "[", postfix = "]") {
                "${it.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) ?: false}"
            }
        } catch (e: Exception) {
            BLog.e("biliid.camera", e.cause)
        }
        return data
    }
}
