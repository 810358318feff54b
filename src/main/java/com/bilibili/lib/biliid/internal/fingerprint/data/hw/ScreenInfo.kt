/*
 * Reports the display resolution and the system brightness setting as strings under the keys
 * screen and brightness, using the global application context.
 */
package com.bilibili.lib.biliid.internal.fingerprint.data.hw

import android.content.Context
import android.provider.Settings
import com.bilibili.base.BiliContext

object ScreenInfo {
    fun collectScreen(): Map<String, String> {
        return HashMap<String, String>()
                .apply {
                    val app = BiliContext.application!!
                    put("screen", screenResolution(app))
                    put("brightness", screenBrightness(app).toString())
                }
    }

    /**
     * 屏幕分辨率
     * "width,height,dpi"
     */
    fun screenResolution(context: Context): String {
        // For example, 1080 × 1920 at 480 dpi gives "1080,1920,480". A null displayMetrics gives
        // "".
        val dm = context.resources.displayMetrics
        return dm?.let {
            "${dm.widthPixels},${it.heightPixels},${it.densityDpi}"
        } ?: ""
    }

    /**
     * 屏幕亮度
     */
    fun screenBrightness(context: Context): Int {
        return try {
            // 125 is returned both when the setting is absent and when reading it throws.
            Settings.System.getInt(context.contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS, 125)
        } catch (e: Exception) {
            125 // default
        }
    }


}
