/*
 * Shows a full-screen sleep overlay over the live player when the sleep window is exited, pausing
 * playback and turning off keep-screen-on, and removes it on a play-button click or a double tap,
 * resuming playback. The layout is picked from the vertical-fullscreen param, the screen mode and
 * a background flag received by event. A configuration change while the overlay is shown rebuilds
 * it for the new mode.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.player.EventDispatcher
import app.player.R
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.ui.live.helper.LiveSwitchConfig

class SleepModeWorker2 : SleepModeWorker() {
    private var sleepModeView: View? = null
    /**
     * Read only when a type-2 view is inflated, so a change while the overlay is shown takes
     * effect at the next inflation.
     */
    private var sleepModeBackground = false
    private var lastTapTime: Long = 0
    private var currentTapTime: Long = 0
    /**
     * Maximum gap in milliseconds between two ACTION_DOWN events for them to count as a double
     * tap.
     */
    private val tapIntervalMs = 200

    override fun onEnterSleepWindow() {

    }

    override fun start() {
        super.start()
        subscribeEvents(object : EventDispatcher.EventListener {
            override fun onEvent(event: String?, vararg args: Any?) {
                when (event) {
                    "LiveRoomPlayerEventUpdateSleepModeBg" -> {
                        // Only a Boolean first argument updates the flag; other payloads are
                        // ignored.
                        if (args.isNotEmpty() && args[0] is Boolean) {
                            sleepModeBackground = args[0] as Boolean
                        }
                    }
                }
            }
        }, "LiveRoomPlayerEventUpdateSleepModeBg")
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        val rootView = playerView?.inflateRootView(null)
        // Acts only while the overlay is shown: it is hidden, detached and dropped so
        // ensureSleepModeController inflates a layout for the new orientation.
        if (sleepModeView != null && sleepModeView!!.isShown) {
            sleepModeView?.visibility = View.GONE
            if (rootView == null || rootView.indexOfChild(sleepModeView) != -1) {
                rootView?.removeView(sleepModeView)
            }
            sleepModeView = null
            ensureSleepModeController()
        }
    }

    override fun onExitSleepWindow() {
        // Sleep state 0 is written here, and 1 when the play button is clicked.
        LiveSwitchConfig.getInstance().setIsSleep(0)
        ensureSleepModeController()
    }

    private fun ensureSleepModeController() {
        val context = context
        val rootView = playerView?.inflateRootView(null)
        // Without a context or root view nothing is shown and playback is not paused.
        if (context == null || rootView == null) {
            return
        }
        // An existing overlay is reused; only a missing one is inflated.
        if (sleepModeView == null) {
            inflateSleepView(context, rootView, sleepModeType)
        }
        sleepModeView?.visibility = View.VISIBLE
        postEvent("LivePlayerEventPause")
        setSleepModeEnabled(false)
    }

    private val sleepModeType: Int
        get() {
            // The vertical-fullscreen param wins and gives 2; otherwise LANDSCAPE gives 3,
            // VERTICAL_FULLSCREEN gives 2 and every other mode gives 1.
            return if (isVerticalFullscreen2) {
                2
            } else {
                when (screenMode) {
                    PlayerScreenMode.LANDSCAPE -> 3
                    PlayerScreenMode.VERTICAL_FULLSCREEN -> 2
                    else -> 1
                }
            }
        }

    private val isVerticalFullscreen2: Boolean
        get() {
            val params = paramsBundle
            return params?.getParam("bundle_key_player_params_live_is_vertical_full", false) ?: false
        }

    private fun inflateSleepView(context: Context, rootView: ViewGroup, type: Int) {
        // Inflated without a parent and then added to rootView at full width and height, so it
        // covers the player.
        sleepModeView = if (3 == type) {
            LayoutInflater.from(context)
                    .inflate(R.layout.bili_app_clip_layout_player_sleep_mode_land, null)
        } else if (2 == type) {
            if (sleepModeBackground) {
                LayoutInflater.from(context)
                        .inflate(R.layout.bili_app_clip_layout_player_sleep_mode_vertical_pk, null)
            } else {
                LayoutInflater.from(context)
                        .inflate(R.layout.bili_app_clip_layout_player_sleep_mode_vertical, null)

            }
        } else {
            LayoutInflater.from(context)
                    .inflate(R.layout.bili_app_clip_layout_player_sleep_mode_vertical_thumb, null)
        }
        sleepModeView?.setOnTouchListener(touchListener)
        val playIcon = sleepModeView?.findViewById<View>(R.id.btn_sleep_play)
        playIcon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reports event 556, removes the overlay (which resumes playback) and sets sleep
                // state 1.
                sendEvent(556, "timer_play_click")
                removeSleepView()
                LiveSwitchConfig.getInstance().setIsSleep(1)
            }
        })
        rootView.addView(sleepModeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    // A second tap within the interval leaves sleep mode, except in vertical fullscreen
    private val touchListener = View.OnTouchListener { v, event ->
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                currentTapTime = System.currentTimeMillis()
                // E.g. downs at 1000 and 1150 ms differ by 150, which is within 200, so sleep mode
                // ends; the first tap compares against lastTapTime 0 and never qualifies.
                // Returning true consumes every touch on the overlay.
                if (tapIntervalMs >= currentTapTime - lastTapTime) {
                    resetSleepModeIfNeeded()
                }
                lastTapTime = currentTapTime
            }
            MotionEvent.ACTION_UP -> v?.performClick()
        }
        true
    }

    private fun resetSleepModeIfNeeded() {
        val sleepModeType = sleepModeType
        // In type 2 a double tap does nothing, so only the play button leaves sleep mode.
        if (2 != sleepModeType) {
            removeSleepView()
        }
    }

    private fun removeSleepView() {
        sleepModeView?.visibility = View.GONE
        (sleepModeView?.parent as? ViewGroup)?.removeView(sleepModeView)
        sleepModeView = null
        postEvent("LivePlayerEventResume")
        setSleepModeEnabled(true)
    }

    private fun setSleepModeEnabled(enabled: Boolean) {
        // Applied to both the controller's view and its root view.
        liveController?.view?.keepScreenOn = enabled
        liveController?.view?.rootView?.keepScreenOn = enabled
    }
}
