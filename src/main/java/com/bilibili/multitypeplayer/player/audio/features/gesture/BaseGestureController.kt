/*
 * Turns vertical scroll gestures on the player's underlay into brightness and volume changes, and
 * maps D-pad and media keys to volume and playback control. It also keeps the brightness and
 * volume bars' size and padding in step with orientation and controller visibility.
 * onActivityCreate must run first: it looks up the views, builds both controllers from the
 * activity and registers this object as the gesture listener. Every later handler tolerates those
 * lookups having failed. Bar hiding shares one pending task on the gesture view, so each new
 * schedule replaces the previous one.
 */
package com.bilibili.multitypeplayer.player.audio.features.gesture

import android.content.res.Configuration
import android.media.AudioManager
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup
import app.player.AudioResources
import app.player.AudioVolumeHelper
import app.player.BaseAudioAdapter
import com.bilibili.multitypeplayer.player.audio.AudioScreenMode
import tv.danmaku.android.log.BLog
import tv.danmaku.biliplayer.view.GestureView

abstract class BaseGestureController : BaseAudioAdapter(), GestureView.GestureListener {

    private var gestureView: GestureView? = null
    protected fun getGestureView() = gestureView
    protected fun setGestureView(view: GestureView?) {gestureView = view}

    private var verticalBarsGroup: ViewGroup? = null
    private var controllerView2: ViewGroup? = null

    private var volumeController: VolumeController? = null
    private var brightnessController: BrightnessController? = null

    private var brightnessBar: ViewGroup? = null
    private var volumeBar: ViewGroup? = null
    /**
     * Applied as both the X and Y scale of the two bars, not as view alpha; 1 means full size.
     */
    private var barAlpha = 1.0f

    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)

        gestureView = findGestureView()

        verticalBarsGroup = controllerView?.findView(AudioResources.IdRes.vertically_bars_group) as ViewGroup?
        controllerView2 = controllerView?.findView(AudioResources.IdRes.controller_view) as ViewGroup?
        brightnessBar = controllerView?.findView(AudioResources.IdRes.brightness_bar) as ViewGroup?
        volumeBar = controllerView?.findView(AudioResources.IdRes.volume_bar) as ViewGroup?

        activity?.apply {
            // Both controllers exist only when an activity is attached; the key and scroll
            // handlers below skip their volume and brightness branches while these are null.
            brightnessController = BrightnessController(this, brightnessBar)
            volumeController = VolumeController(this, AudioManager.STREAM_MUSIC, volumeBar)
        }

        if (isLandscape()) {
            setBarAlpha(0.8f)
        } else {
            setBarAlpha(1f)
        }
        gestureView?.apply {
            setTouchGestureListener(this@BaseGestureController)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        // Only portrait and landscape change the bar scale; a null or other orientation keeps the
        // current value, and both bars are hidden in every case.
        if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setBarAlpha(0.8f)
        } else if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setBarAlpha(1f)
        }
        brightnessController?.hide()
        volumeController?.hide()
        super.onConfigurationChanged(newConfig)
    }

    fun setBarAlpha(alpha: Float) {
        barAlpha = alpha
        applyBarAlpha()
    }

    private fun applyBarAlpha() {
        brightnessBar?.apply {
            ViewCompat.setScaleX(this, barAlpha)
            ViewCompat.setScaleY(this, barAlpha)
        }
        volumeBar?.apply {
            ViewCompat.setScaleX(this, barAlpha)
            ViewCompat.setScaleY(this, barAlpha)
        }
    }

    override fun onControllerHide() {
        updatePadding(false)
        super.onControllerHide()
    }

    override fun onControllerShow() {
        super.onControllerShow()
        updatePadding(true)
    }

    override fun dispatchScreenMode(screenMode: AudioScreenMode) {
        super.dispatchScreenMode(screenMode)
        // Looked up again after the mode change, so the padding copy in restorePaddingTask reads
        // the controller view found under the new mode.
        controllerView2 = controllerView?.findView(AudioResources.IdRes.controller_view) as ViewGroup?
    }

    private fun updatePadding(showOrHide: Boolean) {
        // Does nothing unless both views were found and the controller view is currently shown.
        // The padding change is posted rather than applied at once, so it runs on a later pass of
        // the gesture view's message queue.
        if (controllerView2 != null && verticalBarsGroup != null && (controllerView2?.isShown ?: false)) {
            if (!showOrHide) {
                gestureView?.postDelayed(restorePaddingTask, 0)
            } else {
                gestureView?.postDelayed(clearPaddingTask, 0)
            }
        }
    }

    private val clearPaddingTask = Runnable {
        verticalBarsGroup?.setPadding(0, 0, 0, 0)
    }
    /**
     * Copies the controller view's four paddings onto the bar group, using 0 for every side when
     * the controller view is gone.
     */
    private val restorePaddingTask = Runnable {
        verticalBarsGroup?.setPadding(controllerView2?.paddingLeft ?: 0, controllerView2?.paddingTop
            ?: 0, controllerView2?.paddingRight ?: 0, controllerView2?.paddingBottom ?: 0)
    }

    private fun scheduleAutoHide(timeout: Int) {
        // Removing first keeps a single pending hide, so the latest timeout wins; e.g. a 4000 ms
        // key-press timeout followed by a 500 ms scroll stop hides 500 ms after the stop.
        gestureView?.removeCallbacks(autoHideTask)
        gestureView?.postDelayed(autoHideTask, timeout.toLong())
    }

    private val autoHideTask = Runnable {
        brightnessController?.apply {
            if (isVisible()) hide()
        }
        volumeController?.apply {
            if (isVisible()) hide()
        }
    }

    override fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // D-pad up and down change volume by one step and are consumed only when a volume
        // controller exists; otherwise they fall through to the later checks and then to the base
        // class.
        if (volumeController != null) {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    volumeController?.adjustBy(1)
                    scheduleAutoHide(4000)
                    return true
                }

                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    volumeController?.adjustBy(-1)
                    scheduleAutoHide(4000)
                    return true
                }
            }
        }

        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_ENTER -> {
                player.togglePlayPause()
                return true
            }
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                BLog.i(className, "KEYCODE_MEDIA_PLAY_PAUSE")
                player.togglePlayPause()
                return true
            }
            KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_STOP -> {
                BLog.i(className, "KEYCODE_MEDIA_STOP/PAUSE")
                if (player.isPrepared()) {
                    // Pause and stop are consumed only for a prepared player. Otherwise the key
                    // falls through to the base handler, as play does when the player is already
                    // prepared.
                    player.pause2()
                    onPlay()
                    return true
                }
            }
            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                BLog.i(className, "KEYCODE_MEDIA_PLAY")
                if (!player.isPrepared()) {
                    player.play()
                    return true
                }
            }
        }
        return super.handleKeyDown(keyCode, event)
    }

    override fun onScrollStart(action: Int) {
        // A zero delay posts a hide for any bar still visible from an earlier gesture. Action 5
        // starts a brightness drag and action 6 a volume drag, each resetting its controller.
        scheduleAutoHide(0)
        if (action == 5 && brightnessController != null) {
            brightnessController?.reset()
        } else if (action == 6 && volumeController != null) {
            volumeController?.reset()
        }
    }

    override fun onScroll(action: Int, progress: Float, pointerCount: Int, inUnSeekRegion: Boolean) {
        if (action == 5 && brightnessController != null) {
            // Progress is negated before it is applied. The reported value is the new brightness
            // fraction as a rounded-up percent, e.g. 0.423 becomes 43.
            brightnessController?.onScroll(-progress)
            activity?.apply {
                val cur = Math.ceil((brightnessController!!.getFraction(this) * 100).toDouble()).toInt()
                postEvent("AudioBaseEventBrightnessValueChanged", cur)
            }
        } else if (action == 6 && volumeController != null) {
            // Volume scrolls smaller than 0.06 in either direction are ignored and post no event.
            // Larger ones report the music stream volume as a rounded-up percent, e.g. a ratio of
            // 0.5 posts 50.
            if (Math.abs(progress) < 0.06)
                return
            volumeController?.onScroll(-progress)
            activity?.apply {
                val cur = Math.ceil((AudioVolumeHelper.getVolumeRatio(this, AudioManager.STREAM_MUSIC) * 100).toDouble()).toInt()
                postEvent("AudioBaseEventVolumeValueChanged", cur)
            }
        }
    }

    override fun onScrollStop(action: Int, progress: Float, inUnSeekRegion: Boolean) {
        // Keeps the bar up for 500 ms after the finger lifts, replacing any hide already pending.
        scheduleAutoHide(500)
    }

    protected fun findGestureView() : GestureView? {
        // Also stores the result in the field, so a failed lookup clears a previously held view.
        gestureView = controllerView?.findView(AudioResources.IdRes.controller_underlay) as GestureView?
        return gestureView
    }

    override fun onTouch(ev: MotionEvent?) {
        // Any touch re-enables gestures on the underlay.
        gestureView?.setGestureEnabled(true)
    }

    override fun handleKeyDownChain(keyCode: Int, event: KeyEvent?, handled: Boolean): Boolean {
        // Passes the chain's handled flag through unchanged.
        return handled
    }
}
