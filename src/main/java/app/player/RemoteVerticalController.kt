/*
 * Drives a small portrait control panel for a remote cast session: it inflates a layout, binds its
 * views once, and forwards user actions to a host-supplied BasicActionCallback and
 * OrientationActionCallback. Playback events reach it through the adapter returned by
 * getPlayerListener, which updates the play/pause image, the seek bar and the time text.
 * Connection events reach it through the class's own ConnectListener methods, which switch the
 * device area between connecting, switch-device and reconnect modes. createView must run before
 * onAttached, because binding reads views from the inflated root. The connecting flag gates
 * device-switch clicks, and dragging keeps remote position updates from moving the seek bar while
 * the user holds it.
 */
package app.player

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.bilibili.suiseiseki.ConnectListener
import com.bilibili.suiseiseki.DeviceInfo
import com.bilibili.suiseiseki.PlayerListener
import tv.danmaku.biliplayer.features.remote.helper.RemoteCastHelper
import tv.danmaku.biliplayer.features.remote.helper.RemoteCastHelper.PlayerListenerAdapter
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel

/** 远程投屏的小竖屏控制器 */
class RemoteVerticalController : PlayerListenerProvider(), View.OnClickListener, ConnectListener {

    /**
     * Host-side actions. This controller calls onSeekTo, onDanmakuToggle, onPlayPause,
     * onDeviceSwitch, onQuit(true) and getDeviceName.
     */
    interface BasicActionCallback {
        fun onSeekTo(position: Int)

        /**
         * Receives the requested danmaku state as the string "1" or "0", not a boolean.
         */
        fun onDanmakuToggle(on: String)

        /**
         * Receives the current playState: 1 when the toggle shows playing, 0 otherwise.
         */
        fun onPlayPause(curState: Int)

        fun onSettingsOpen()

        fun onExit()

        fun canSwitchDevice(): Boolean

        fun onDeviceSwitch()

        fun getDeviceName(): String?

        fun getDisplayLabel(): CharSequence?

        fun onQuit(forward: Boolean)

        fun onRetryConnect()
    }

    interface OrientationActionCallback {
        fun toggleOrientation()

        fun isLandscape(): Boolean
    }

    private var rootView: ViewGroup? = null
    private var playPauseToggle: ImageView? = null
    private var timeText: TextView? = null
    private var seekBar: SeekBar? = null
    private var orientationToggle: ImageView? = null
    private var danmakuSwitch: View? = null
    private var danmakuImage: ImageView? = null
    private var danmakuText: TextView? = null
    private var deviceNameText: TextView? = null
    private var deviceSwitchView: View? = null // 投屏
    private var deviceSwitchAnimation: LottieAnimationView? = null
    private var deviceConnectFailedIcon: ImageView? = null
    private var deviceSwitchText: TextView? = null
    private var quitView: View? = null

    private var actionCallback: BasicActionCallback? = null
    private var pageSelectCallback: RemoteLandscapeController.PageSelectCallback? = null
    private var orientationCallback: OrientationActionCallback? = null

    /**
     * Mirrors the play/pause image level and is only written by setPlayPauseImageLevel.
     */
    private var playState = 0
    /**
     * True from the first user-driven progress change until the touch ends; updateProgress ignores
     * remote positions while it is set.
     */
    private var dragging = false
    private var danmakuState = 0
    private var seekStartProgress = 0
    private var seekTouched = false
    private var seekPending = false
    private var deviceSwitchPending = false
    /**
     * Set only by showConnecting and cleared by the other two modes; onClick ignores device-switch
     * taps while it is true.
     */
    private var connecting = false
    /**
     * Keeps bindViews from re-querying views and re-registering listeners if onAttached runs
     * again.
     */
    private var viewsBound = false

    private val playerRemoteListener: PlayerListenerAdapter =
        object : PlayerListenerAdapter() {

            override fun onPause() {
                setPlayPauseImageLevel(false)
            }

            override fun onStart() {
                setPlayPauseImageLevel(true)
            }

            override fun onPositionUpdate(currentPosition: Int, duration: Int) {
                // Scales both values by 1000 before updateProgress, so a position of 5 with
                // duration 60 arrives as 5000 and 60000.
                updateProgress(currentPosition * 1000, duration * 1000)
            }

            override fun onCompletion() {
                setPlayPauseImageLevel(false)
            }
        }

    private val seekBarListener: SeekBar.OnSeekBarChangeListener =
        object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Runs for both user and programmatic changes, so the time text follows the thumb
                // during a drag as well as on remote updates.
                showTimeText(progress, seekBar.max)
                if (fromUser) dragging = true
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seekStartProgress = seekBar.progress
                if (!seekPending) {
                    seekPending = true
                }
                seekTouched = false
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                dragging = false
                // The seek goes to the host only when the touch is released, with the thumb's
                // final progress, so a drag sends one seek rather than one per move.
                actionCallback?.onSeekTo(seekBar.progress)
                seekPending = false
            }
        }

    override fun createView(context: Context, parentView: ViewGroup): ViewGroup? {
        // Inflated with attachToRoot false, so the parent only provides layout parameters and
        // attaching stays with the caller.
        hideDisabled = true
        rootView =
            LayoutInflater.from(context)
                .inflate(
                    AppResources14.Layouts.bili_player_controller_remote_vertical,
                    parentView,
                    false,
                ) as
                ViewGroup
        return rootView
    }

    override fun onAttached() {
        super.onAttached()
        bindViews()
        // A failed connection shows reconnect. Not connected shows the connecting state.
        // Otherwise it offers a device switch.
        if (RemoteCastHelper.instance.isConnectFailed) {
            showReconnect()
        } else if (!RemoteCastHelper.instance.isConnected) {
            showConnecting()
        } else {
            showSwitchDevice()
        }

        // The play/pause image starts from the helper's isFinished flag, not from a player event.
        if (RemoteCastHelper.instance.isFinished) {
            setPlayPauseImageLevel(true)
        } else {
            setPlayPauseImageLevel(false)
        }
    }

    private fun bindViews() {
        if (!viewsBound) {
            playPauseToggle = rootView?.findViewById(AppResources14.Ids.play_pause_toggle)
            timeText = rootView?.findViewById(AppResources14.Ids.portrait_time)
            seekBar = rootView?.findViewById(AppResources14.Ids.seek_bar)
            orientationToggle =
                rootView?.findViewById(AppResources14.Ids.landscape_portrait_toggle)
            deviceNameText = rootView?.findViewById(AppResources14.Ids.device_name)
            danmakuSwitch = rootView?.findViewById(AppResources14.Ids.danmaku_switch)
            danmakuImage = rootView?.findViewById(AppResources14.Ids.danmaku_image)
            danmakuText = rootView?.findViewById(AppResources14.Ids.danmaku_text)
            deviceSwitchView = rootView?.findViewById(AppResources14.Ids.device_switch)
            deviceSwitchAnimation =
                rootView?.findViewById(AppResources14.Ids.device_switch_animation_view)
            deviceConnectFailedIcon =
                rootView?.findViewById(AppResources14.Ids.device_connect_failed)
            deviceSwitchText = rootView?.findViewById(AppResources14.Ids.device_switch_text_view)
            quitView = rootView?.findViewById(AppResources14.Ids.quit)

            playPauseToggle?.setOnClickListener(this)
            orientationToggle?.setOnClickListener(this)
            danmakuSwitch?.setOnClickListener(this)
            deviceSwitchView?.setOnClickListener(this)
            quitView?.setOnClickListener(this)
            seekBar?.setOnSeekBarChangeListener(seekBarListener)

            viewsBound = true
        }
    }

    override fun onTick(pm: Int, tm: Long, mediaTimeDrift: Boolean) {
        super.onTick(pm, tm, mediaTimeDrift)
        orientationCallback?.let {
            // Uses INVISIBLE rather than GONE, so the toggle keeps its space in the layout when
            // hidden.
            orientationToggle?.visibility = if (it.isLandscape()) View.VISIBLE else View.INVISIBLE
        }
        // Refreshed on every tick, so a device name that changes after attach still shows up.
        actionCallback?.let { deviceNameText?.text = it.getDeviceName() }
        // Hidden again on every tick, so nothing else can leave the danmaku switch visible.
        hideDanmakuSwitch()
    }

    private fun hideDanmakuSwitch() {
        danmakuSwitch?.visibility = View.GONE
    }

    fun updateProgress(progressMs: Int, durationMs: Int) {
        if (!dragging) {
            // A negative duration becomes 0, and progress is then clamped to 0..max: with max
            // 60000, a progress of 70000 shows as 60000 and -5 shows as 0.
            val maxSec = if (durationMs >= 0) durationMs else 0
            val progressSec =
                when {
                    progressMs < 0 -> 0
                    progressMs > maxSec -> maxSec
                    else -> progressMs
                }

            // max is set before progress, so the new progress is not clamped against the previous
            // maximum.
            seekBar?.max = maxSec
            seekBar?.progress = progressSec
            showTimeText(progressSec, maxSec)
        }
    }

    private fun showTimeText(pgrSec: Int, max: Int) {
        timeText?.let { tv ->
            val pgr = TimeFormat2.formatMinutesSeconds(pgrSec.toLong())
            // Falls back to "00:00" when the formatter returns null or an empty string.
            val pgrText = if (TextUtils.isEmpty(pgr)) "00:00" else pgr
            val maxt = TimeFormat2.formatMinutesSeconds(max.toLong())
            val maxText = if (TextUtils.isEmpty(maxt)) "00:00" else maxt
            tv.text = "$pgrText/$maxText"
        }
    }

    override fun onClick(v: View) {
        // Compares by reference against the bound views, so only the exact instances from
        // bindViews match.
        if (v === playPauseToggle) {
            actionCallback?.onPlayPause(playState)
        } else if (v === orientationToggle) {
            orientationCallback?.toggleOrientation()
        } else if (v === danmakuSwitch) {
            // Sends the opposite of danmakuState: "1" when it is 0, otherwise "0".
            val newDanmakuState = if (danmakuState == 0) "1" else "0"
            actionCallback?.onDanmakuToggle(newDanmakuState)
        } else if (v === deviceSwitchView) {
            if (!connecting) {
                // Marks a switch request before asking the host; onConnect clears the mark.
                deviceSwitchPending = true
                actionCallback?.onDeviceSwitch()
            }
        } else if (v === quitView) {
            actionCallback?.onQuit(true)
        }
    }

    override fun getPlayerListener(): PlayerListener {
        return playerRemoteListener
    }

    override fun getConnectListener(): ConnectListener {
        return this
    }

    override fun onConnect(deviceInfo: DeviceInfo, type: Int) {
        // A successful connection ends any pending switch and returns the device area to
        // switch-device mode.
        deviceSwitchPending = false

        showSwitchDevice()

        // The activity is found from the root view's context, which is null if createView has not
        // run.
        PlayerUgcVideoViewModel.setCollapsed(ThemeUtils.getActivity(rootView?.context), true)
    }

    override fun onDisconnect(deviceInfo: DeviceInfo, state: Int, why: Int) {
        // Only disconnect state 2 shows the reconnect mode; every other state leaves the device
        // area as it is.
        if (state == 2) showReconnect()
    }

    private fun setPlayPauseImageLevel(playing: Boolean) {
        playPauseToggle?.setImageLevel(if (playing) 1 else 0)
        playState = if (playing) 1 else 0
    }

    private fun showConnecting() {
        hideDanmakuSwitch()
        deviceConnectFailedIcon?.visibility = View.GONE
        deviceSwitchAnimation?.visibility = View.VISIBLE
        deviceSwitchAnimation?.setAnimation("ic_player_remote_link_check.json")
        // A repeat count of -1 loops the connecting animation until another mode replaces it.
        deviceSwitchAnimation?.setRepeatCount(-1)
        deviceSwitchAnimation?.playAnimation()
        deviceSwitchText?.text = "正在连接..."
        connecting = true
    }

    private fun showSwitchDevice() {
        hideDanmakuSwitch()
        deviceConnectFailedIcon?.visibility = View.GONE
        deviceSwitchAnimation?.visibility = View.VISIBLE
        deviceSwitchAnimation?.setAnimation("ic_player_remote_switch_device.json")
        // Loads the switch-device animation to play once but does not start it, unlike
        // showConnecting.
        deviceSwitchAnimation?.setRepeatCount(0)
        deviceSwitchText?.text = "换设备"
        connecting = false
    }

    private fun showReconnect() {
        hideDanmakuSwitch()
        // Reconnect mode shows the failure icon in place of the animation; the three modes toggle
        // these two views in opposite ways.
        deviceConnectFailedIcon?.visibility = View.VISIBLE
        deviceSwitchAnimation?.visibility = View.GONE
        deviceSwitchText?.text = "重新连接"
        connecting = false
    }

    fun setActionCallback(basicActionCallback: BasicActionCallback) {
        // Compared by reference, so the ticks are reset only when a different instance is
        // set, not when the same one is set again.
        val change = this.actionCallback !== basicActionCallback
        this.actionCallback = basicActionCallback
        if (change) {
            resetTicks()
        }
    }

    fun setPageSelectActionCallback(pageSelectActionCallback: RemoteLandscapeController.PageSelectCallback) {
        // Stored for later use; no method here reads it.
        this.pageSelectCallback = pageSelectActionCallback
    }

    fun setOrientationCallback(toggleOrientationActionCallback: OrientationActionCallback) {
        this.orientationCallback = toggleOrientationActionCallback
    }
}
