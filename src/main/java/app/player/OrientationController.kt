/*
 * Handles screen orientation for the audio player. The vertical controller's toggle asks for
 * landscape unless the window is in multi-window mode. Back presses finish the activity in
 * multi-window mode, and otherwise post a quit event and request portrait. On pause, a running
 * flag from MusicServiceManager is cleared and can force the player back to portrait.
 */
package app.player

import android.content.pm.ActivityInfo
import com.bilibili.multitypeplayer.player.audio.features.controller.AudioController
import com.bilibili.multitypeplayer.player.audio.features.controller.VerticalAudioController
import tv.danmaku.android.log.BLog

/**
 * Tracks orientation changes for the audio player controller.
 */
class OrientationController : AudioOrientationPanel() {
    /**
     * Attached only to vertical controllers in onControllerChanged. A toggle always counts as a
     * user action with sensor rotation allowed.
     */
    private val orientationListener2 = object : VerticalAudioController.ScreenToggleListener {
        override fun onToggle() {
            tryLandscape(true, true)
        }
    }

    override fun onActivityPause() {
        // Portrait is forced only when MusicServiceManager.isRunning() reports true and the player is
        // in landscape.
        if (MusicServiceManager.isRunning()) {
            // The flag is cleared before the orientation check, so a later pause without a new
            // setRunning(true) skips this block even if the player is still in landscape.
            MusicServiceManager.setRunning(false)
            if (isLandscape()) {
                activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                switchToPortrait()
            }
        }
        super.onActivityPause()
    }

    protected fun tryLandscape(userAction: Boolean, allowSensorRotation: Boolean) {
        when {
            // In multi-window mode the window is restored instead of rotating. Only a user action
            // with sensor rotation allowed requests landscape.
            isInMultiWindow() -> applyPortraitLayout()
            userAction -> if (allowSensorRotation) {
                val hostActivity = activity
                if (hostActivity != null) {
                    try {
                        // A rejected orientation request is logged and otherwise ignored, leaving
                        // the orientation unchanged.
                        hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    } catch (e: IllegalStateException) {
                        BLog.e(className, e)
                    }
                }
            }
        }
    }

    override fun handleBack(): Boolean {
        val hostActivity = activity
        if (isInMultiWindow()) {
            // In multi-window mode the activity finishes with no quit event and no orientation
            // request, and the back press is reported as handled.
            hostActivity?.finish()
            return true
        }
        postEvent("AudioBaseEventQuit")
        hostActivity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        return false
    }

    override fun onControllerChanged(oldController: AudioController?, newController: AudioController?) {
        if (newController is VerticalAudioController) {
            newController.setListener(orientationListener2)
        }
        super.onControllerChanged(oldController, newController)
    }
}
