/*
 * Asks the activity to switch to portrait, hiding the audio controller first, and skips the switch
 * while the activity is in multi-window mode. A null activity makes requestPortrait return false,
 * and on API N or later isInMultiWindow then reports true.
 */
package com.bilibili.multitypeplayer.player.audio.helper

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import com.bilibili.multitypeplayer.player.audio.features.controller.AudioController
import tv.danmaku.android.log.BLog

/**
 * Helper class for requesting PORTRAIT screen orientation.
 */
class ScreenOrientationHelper
/**
 * Constructor.
 *
 * @param activity Activity using helper
 */
(private val activity: Activity?) {
    private val tag: String = "ScreenOrientationHelper"

    // Returns true whenever the activity is not already portrait, even if the switch was skipped
    // for multi-window or threw IllegalStateException, which is logged and swallowed.
    fun requestPortrait(portrait: AudioController?): Boolean {
        var result = false
        if (this.activity != null && this.activity.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            result = true
            if (!this.isInMultiWindow) {
                try {
                    // The controller is hidden before the orientation request, so it stays hidden
                    // even if the request then throws.
                    portrait?.hide()
                    this.activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } catch (e: IllegalStateException) {
                    BLog.e(tag, e)
                }

            }
        }
        return result
    }

    val isInMultiWindow: Boolean
        get() {
            // Below API N this is always false; on N and later a missing activity counts as
            // multi-window, which blocks any orientation change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val activity = this.activity
                if (activity == null || activity.isInMultiWindowMode)
                    return true
            }
            return false
        }
}
