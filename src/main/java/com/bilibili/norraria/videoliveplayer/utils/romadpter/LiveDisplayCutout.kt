/*
 * Answers whether a window's screen has a display cutout. It combines a cutout-mode check, a
 * device check through SystemFileReader and the cutout detection in BarUtils. hasDisplayCutout
 * keeps its first answer in this object for the rest of the process.
 */
package com.bilibili.norraria.videoliveplayer.utils.romadpter

import android.os.Build
import android.view.Window
import app.player.BarUtils
import app.player.SystemFileReader
import kotlin.jvm.JvmStatic

object LiveDisplayCutout {

    private var mHasDisplayCutout: Boolean? = null

    /**
     * 是否是异形屏幕
     */
    @JvmStatic
    fun isAndroidPDisplayCutout(mWindow: Window): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (2 == mWindow.attributes.layoutInDisplayCutoutMode) {
                return true
            }
        }
        return false
    }
    /**
     * 三星圆形挖孔
     */
    @JvmStatic
    fun isSamsungRoundHoleDisplay(mWindow: Window): Boolean {
        return SystemFileReader.isSamsungDevice() && BarUtils.hasDisplayCutout(mWindow)
    }

    @JvmStatic
    fun hasDisplayCutout(mWindow: Window): Boolean {
        // The first window passed decides the cached value, and later windows get it without a new
        // check.
        return mHasDisplayCutout ?: BarUtils.hasDisplayCutout(mWindow).also {
            mHasDisplayCutout = it
        }
    }

    @JvmStatic
    fun hasDisplayCutoutAllSituations(window: Window): Boolean {
        // Below API 21 this returns false before either check runs, so the cache is left unset.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && (hasDisplayCutout(window) || isSamsungRoundHoleDisplay(window))
    }
}
