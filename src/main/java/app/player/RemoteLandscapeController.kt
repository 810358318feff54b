/*
 * Drives a landscape remote-cast control screen: createView inflates the layout, and onAttached
 * binds its views once, then shows the connection and play state read from RemoteCastHelper.
 * Playback events come in through remoteListener and connection events through this class's
 * ConnectListener methods; both update shared fields such as playState, connecting and
 * progressLocked, which the click handler reads later. onTick refreshes the title, page selector,
 * next button, danmaku controls and device name from the callbacks set through the two setters.
 * createView must run before onAttached, since bindViews and getContext read rootLayout.
 */
package app.player

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.bilibili.lib.account.BiliAccount
import com.bilibili.magicasakura.widgets.TintImageView
import com.bilibili.suiseiseki.ConnectListener
import com.bilibili.suiseiseki.DeviceInfo
import com.bilibili.suiseiseki.PlayerListener
import tv.danmaku.biliplayer.features.remote.helper.RemoteCastHelper
import tv.danmaku.biliplayer.view.BasePanel
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel

class RemoteLandscapeController : PlayerListenerProvider(), View.OnClickListener, ConnectListener {
    private var rootLayout: ConstraintLayout? = null
    private var backButton: View? = null
    private var titleView: TextView? = null
    private var feedbackButton: TextView? = null
    private var playPauseButton: ImageView? = null
    private var nextButton: TintImageView? = null
    private var timeView: TextView? = null
    private var seekBar: SeekBar? = null
    private var sendDanmakuView: TextView? = null
    private var toggleDanmakuButton: ImageView? = null
    private var mediaQualityView: TextView? = null
    private var pageListSelectorView: TextView? = null
    private var topView: ViewGroup? = null
    private var bottomView: ViewGroup? = null
    private var topViewBackground: View? = null
    private var bottomViewBackground: View? = null

    private var deviceNameView: TextView? = null
    private var deviceSwitchView: View? = null
    private var deviceSwitchAnimation: LottieAnimationView? = null
    private var connectFailedView: ImageView? = null
    private var deviceSwitchText: TextView? = null
    private var actionCallback: RemoteVerticalController.BasicActionCallback? = null
    private var sendDanmakuCallback: ControllerActionCallback? = null
    private var panelCallback: PanelShowCallback? = null
    private var pageSelectCallback: PageSelectCallback? = null

    /**
     * Mirrors the play/pause image level: 0 after pause or completion, 1 after start. onClick
     * passes it to onPlayPause so the callback gets the state the button currently shows.
     */
    private var playState: Int = 0
    /**
     * Read only by the danmaku toggle click: 0 sends "1", and any other value sends "0".
     */
    private var danmakuState: Int = 0
    private var quitView: View? = null

    /**
     * True while the user drags the seek bar. setProgress returns early while it is set, so remote
     * position updates cannot pull the thumb away from the user's finger. onStopTrackingTouch
     * clears it.
     */
    private var progressLocked: Boolean = false
    /**
     * Guards bindViews so lookups and listener setup run once per instance, even if onAttached is
     * called again.
     */
    private var viewsBound: Boolean = false

    /**
     * Reset to false on down, up and cancel, so the seek bar touch listener falls through to the
     * seek bar's own onTouchEvent result.
     */
    private var seekTouching: Boolean = false
    /**
     * True only while the connecting animation is shown. onClick ignores taps on the device-switch
     * view while it is set.
     */
    private var connecting = false

    /**
     * Seek bar progress captured when a drag starts.
     */
    private var pendingProgress: Int = 0
    private var trackingTouch: Boolean = false

    interface PageSelectCallback {
        fun hasPages(): Boolean
        fun onPageSelected(parent: View)
    }

    /**
     * Only user-driven changes are handled here. Programmatic changes come through setProgress,
     * which already updates the time text itself.
     */
    private val seekListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                updateTimeText(progress, seekBar.max)
                // Dragging while the controls are hidden brings them back and keeps them up, so
                // the time text stays readable during the drag.
                if (!isVisible()) showPersistent()
                progressLocked = true
            }
        }
        override fun onStartTrackingTouch(seekBar: SeekBar) {
            trackingTouch = false
            pendingProgress = seekBar.progress
        }
        // The lock is cleared before the seek is sent, so the next remote position update can move
        // the bar again. onSeekTo gets the bar's raw scaled value, for example 65000.
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            progressLocked = false
            actionCallback?.onSeekTo(seekBar.progress)
        }
    }

    private val remoteListener = object : RemoteCastHelper.PlayerListenerAdapter() {
        override fun onStart() {
            playPauseButton?.setImageLevel(1)
            playState = 1
        }

        override fun onPause() {
            playPauseButton?.setImageLevel(0)
            playState = 0
        }

        // Both values are scaled by 1000 before they reach the bar. For example, current 65 and
        // total 180 give max 180000 and progress 65000.
        override fun onPositionUpdate(current: Int, total: Int) {
            setProgress(current * 1000, total * 1000)
        }

        override fun onCompletion() {
            playPauseButton?.setImageLevel(0)
            playState = 0
        }
    }

    /**
     * hideDisabled is set before inflation. The layout is inflated without attaching it to
     * parentView, and the base class receives the returned root.
     */
    override fun createView(context: Context, parentView: ViewGroup): ViewGroup? {
        hideDisabled = true
        rootLayout = LayoutInflater.from(context).inflate(R.layout.bili_player_controller_remote_landscape, parentView, false) as ConstraintLayout
        return rootLayout
    }

    override fun onAttached() {
        super.onAttached()
        bindViews()

        // Checked in this order: failed shows reconnect, not connected shows the connecting
        // animation, and anything else shows the device switch.
        if (RemoteCastHelper.instance.isConnectFailed) {
            showReconnect()
        } else if (!RemoteCastHelper.instance.isConnected) {
            showConnecting()
        } else {
            showSwitchDevice()
        }
        // playState and the image level are always set together, so the next play/pause click
        // reports the state the button shows.
        if (RemoteCastHelper.instance.isFinished) {
            playState = 1
            playPauseButton?.setImageLevel(1)
        } else {
            playState = 0
            playPauseButton?.setImageLevel(0)
        }
    }

    /**
     * The back, title, seek and danmaku views must be found before updateSendDanmakuHint and
     * setupTouchDelegate run, because both read sendDanmakuView.
     */
    private fun bindViews() {
        if (viewsBound) return

        backButton = rootLayout?.findViewById<View?>(R.id.back)
        titleView = rootLayout?.findViewById(R.id.title)
        feedbackButton = rootLayout?.findViewById(R.id.feedback)
        // Selecting the title view lets a single-line title scroll when it is marquee-styled in
        // the layout.
        titleView?.setSelected(true)
        playPauseButton = rootLayout?.findViewById(R.id.play_pause)
        nextButton = rootLayout?.findViewById(R.id.play_next)
        timeView = rootLayout?.findViewById(R.id.time)
        seekBar = rootLayout?.findViewById(R.id.seek_bar)
        toggleDanmakuButton = rootLayout?.findViewById(R.id.toggle_danmaku)
        sendDanmakuView = rootLayout?.findViewById(R.id.send_danmaku)
        mediaQualityView = rootLayout?.findViewById(R.id.media_quality)
        pageListSelectorView = rootLayout?.findViewById(R.id.page_list_selector)
        topView = rootLayout?.findViewById(R.id.top_view)
        bottomView = rootLayout?.findViewById(R.id.bottom_view)
        topViewBackground = rootLayout?.findViewById(R.id.top_view_bg)
        bottomViewBackground = rootLayout?.findViewById(R.id.bottom_view_bg)

        updateSendDanmakuHint()
        setupTouchDelegate()

        deviceNameView = rootLayout?.findViewById(R.id.device_name)
        deviceSwitchView = rootLayout?.findViewById(R.id.device_switch)
        deviceSwitchAnimation = rootLayout?.findViewById(R.id.device_switch_animation_view)
        connectFailedView = rootLayout?.findViewById(R.id.device_connect_failed)
        deviceSwitchText = rootLayout?.findViewById(R.id.device_switch_text_view)
        quitView = rootLayout?.findViewById(R.id.quit)

        playPauseButton?.scaleX = 1.1f
        playPauseButton?.scaleY = 1.1f

        // onClick has no branch for either background view. Giving them listeners makes them
        // clickable, so taps on the bars are consumed and do not reach the views underneath.
        bottomViewBackground?.setOnClickListener(this)
        feedbackButton?.setOnClickListener(this)
        topViewBackground?.setOnClickListener(this)
        backButton?.setOnClickListener(this)
        playPauseButton?.setOnClickListener(this)
        nextButton?.setOnClickListener(this)
        deviceNameView?.setOnClickListener(this)
        deviceSwitchView?.setOnClickListener(this)
        quitView?.setOnClickListener(this)
        seekBar?.setOnSeekBarChangeListener(seekListener)
        // The listener feeds the event to the seek bar's onTouchEvent itself. Returning true then
        // stops the framework from delivering the same event to the bar a second time.
        seekBar?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.getAction()) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> seekTouching = false
                }
                if (!seekTouching && (seekBar == null || !seekBar!!.onTouchEvent(event))) {
                    return false
                }
                return true
            }
        })
        sendDanmakuView?.setOnClickListener(this)
        toggleDanmakuButton?.setOnClickListener(this)
        mediaQualityView?.setOnClickListener(this)
        pageListSelectorView?.setOnClickListener(this)

        viewsBound = true
    }

    /**
     * Returns without doing anything when no layout is inflated yet. The hint starts from the
     * default string. Above KitKat, a non-empty copywriter from the player config replaces it.
     * Logged-in users with answer status 1 or 2 instead get a prefix followed by a pink
     * highlighted suffix. Any other status, and every logged-out user, keeps the plain hint.
     */
    fun updateSendDanmakuHint() {
        val context = getContext() ?: return
        if (sendDanmakuView != null) {
            val account = BiliAccount.get(context)
            val isLogin = account.isLoggedIn()
            var hintStr: CharSequence = context.getString(R.string.PlayerController_tips_send_danmaku)
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                val dynamicHintStr = PlayerRouting.PlayerConfig.getDanmakuCopywriter()
                if (!TextUtils.isEmpty(dynamicHintStr)) {
                    hintStr = dynamicHintStr.toString()
                }
            }
            if (isLogin) {
                val status: Int = BiliAccount.get(context).getAnswerStatus()
                val builder = SpannableStringBuilder()
                val highLightColor = ForegroundColorSpan(ContextCompat.getColor(context, R.color.pink))
                if (status == 1) {
                    builder.append(context.getString(R.string.new_danmaku_input_user_level_hint_prefix_1))
                    SpannableHelper.appendSpanned(
                        context.getString(R.string.danmaku_input_user_level_hint_2),
                        highLightColor, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, builder
                    )
                    hintStr = builder
                } else if (status == 2) {
                    builder.append(context.getString(R.string.new_danmaku_input_user_level_hint_prefix_1))
                    SpannableHelper.appendSpanned(
                        context.getString(R.string.new_danmaku_input_user_level_hint_3),
                        highLightColor, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, builder
                    )
                    hintStr = builder
                }
            }
            sendDanmakuView?.setText(hintStr)
        }
    }

    /**
     * The 100 ms delay lets layout finish so getLeft, getRight and the parent's measured height
     * are real. The delegate area spans the parent's full height between the send view's edges.
     * For example, left 40, right 200 and parent height 120 give the rect (40, 0, 200, 120), so
     * taps above or below the text still reach it.
     */
    private fun setupTouchDelegate() {
        val parent = (sendDanmakuView?.getParent()) as View
        parent.postDelayed(object : Runnable {
            override fun run() {
                val rect = Rect()
                rect.left = (if (sendDanmakuView != null) sendDanmakuView!!.getLeft() else 0)
                rect.top = 0
                rect.right = (if (sendDanmakuView != null) sendDanmakuView!!.getRight() else 0)
                rect.bottom = parent.getMeasuredHeight()
                val touchDelegateWrapper = TouchDelegate(rect, sendDanmakuView)
                parent.setTouchDelegate(touchDelegateWrapper)
            }
        }, 100)
    }

    override fun onTick(tick: Int, delta: Long, force: Boolean) {
        super.onTick(tick, delta, force)
        refreshUi(tick, force)
    }

    /**
     * Runs on every tick. The title updates only on forced ticks, the page selector on every sixth
     * or forced tick, and the remaining views every time.
     */
    private fun refreshUi(tick: Int, force: Boolean) {
        updateTitle(force)
        updatePageSelector(tick, force)
        updateNextButton()
        updateDanmakuToggle()
        if (actionCallback != null) {
            deviceNameView?.setText(actionCallback!!.getDeviceName())
        }
    }

    /**
     * With no callback, the elvis falls back to false, so the button is dimmed to 30% white, loses
     * its listener and stops taking taps. bindViews' listener is then restored only when
     * canSwitchDevice turns true.
     */
    private fun updateNextButton() {
        if (actionCallback?.canSwitchDevice() ?: false) {
            nextButton?.setImageTintList(R.color.white)
            nextButton?.setOnClickListener(this)
            nextButton?.setClickable(true)
        } else {
            nextButton?.setImageTintList(R.color.white_alpha30)
            nextButton?.setOnClickListener(null)
            nextButton?.setClickable(false)
        }
    }

    /**
     * Runs when force is set or tick is a multiple of 6. For example, tick 12 runs and tick 13 is
     * skipped. The setter passes -1 with force true so it runs at once. The next button and the
     * page list selector share one visibility, driven by hasPages.
     */
    private fun updatePageSelector(tick: Int, force: Boolean) {
        if (force || tick % 6 == 0) {
            if (pageSelectCallback != null) {
                pageListSelectorView?.setText(R.string.VideoView_page_list_selector)
                nextButton?.setVisibility(
                    if (pageSelectCallback != null && pageSelectCallback!!.hasPages())
                        View.VISIBLE
                    else
                        View.GONE
                )
                pageListSelectorView?.setVisibility(
                    if (pageSelectCallback != null && pageSelectCallback!!.hasPages())
                        View.VISIBLE
                    else
                        View.GONE
                )
            } else {
                pageListSelectorView?.setVisibility(View.GONE)
                nextButton?.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Applies a fixed state: the toggle is shown at drawable level 1, the send view is invisible,
     * and both are disabled and unclickable. showSwitchDevice reapplies it after a connection.
     */
    private fun updateDanmakuToggle() {
        toggleDanmakuButton?.setVisibility(View.VISIBLE)
        sendDanmakuView?.setVisibility(View.INVISIBLE)
        toggleDanmakuButton?.getDrawable()?.setLevel(1)
        sendDanmakuView?.setEnabled(false)
        sendDanmakuView?.setClickable(false)
        toggleDanmakuButton?.setEnabled(false)
        toggleDanmakuButton?.setClickable(false)
    }

    /**
     * Runs only on forced ticks. Text is compared as strings so an unchanged label is not set
     * again on the selected title view.
     */
    private fun updateTitle(force: Boolean) {
        if (actionCallback == null || !force) return

        val label = actionCallback!!.getDisplayLabel()
        if (label != null) {
            val labelStr = label.toString()
            if (!TextUtils.equals(labelStr, titleView?.getText().toString())) {
                titleView?.setText(label)
            }
        }
    }

    /**
     * Values are clamped to 0 at the bottom, and current is then capped at total. For example,
     * (-5, 100) shows 0/100, (150, 100) shows 100/100, and a negative duration gives 0/0. The call
     * is ignored while the user is dragging.
     */
    fun setProgress(progress: Int, duration: Int) {
        if (progressLocked) return

        var current = progress
        if (current < 0) current = 0
        var total = duration
        if (total < 0) total = 0
        if (current > total) current = total

        seekBar?.setMax(total)
        seekBar?.setProgress(current)
        updateTimeText(current, total)
    }

    /**
     * Writes "current/total" in three steps, one setText and two appends, with each value
     * formatted by TimeFormat2.formatMinutesSeconds.
     */
    private fun updateTimeText(current: Int, total: Int) {
        if (timeView == null) return

        val currentText = TimeFormat2.formatMinutesSeconds(current.toLong())
        val totalText = TimeFormat2.formatMinutesSeconds(total.toLong())
        timeView?.setText(currentText)
        timeView?.append("/")
        timeView?.append(totalText)
    }

    /**
     * Views are matched by identity against the bound fields. A view that matches no branch, such
     * as the two bar backgrounds, does nothing.
     */
    override fun onClick(v: View) {
        if (v === playPauseButton) {
            actionCallback?.onPlayPause(playState)
        } else if (v === backButton) {
            actionCallback?.onRetryConnect()
        } else if (v === toggleDanmakuButton) {
            if (danmakuState == 0) {
                actionCallback?.onDanmakuToggle("1")
            } else {
                actionCallback?.onDanmakuToggle("0")
            }
        } else if (v === sendDanmakuView) {
            sendDanmakuCallback?.onSendDanmaku()
        } else if (v === deviceSwitchView) {
            // Taps are dropped while a connection attempt is showing, so a second switch cannot
            // start during it.
            if (!connecting) {
                actionCallback?.onDeviceSwitch()
            }
        } else if (v === quitView) {
            actionCallback?.onQuit(true)
        } else if (v === pageListSelectorView) {
            if (pageSelectCallback != null) {
                pageSelectCallback!!.onPageSelected(v)
            }
        } else if (v === mediaQualityView) {
            if (panelCallback != null) {
                panelCallback!!.onPanelRequested(mediaQualityView, bottomView)
            }
        } else if (v === nextButton) {
            actionCallback?.onSettingsOpen()
        } else if (v === feedbackButton) {
            actionCallback?.onExit()
        }
    }

    /**
     * Gives the playback listener above to the provider base class, so cast playback events update
     * this controller.
     */
    override fun getPlayerListener(): PlayerListener {
        return remoteListener
    }

    override fun getConnectListener(): ConnectListener {
        return this
    }

    /**
     * A successful connection switches the UI to the device-switch state and collapses the video
     * view model for the host activity.
     */
    override fun onConnect(deviceInfo: DeviceInfo, platform: Int) {
        showSwitchDevice()
        val activity: Activity? = ThemeUtils.getActivity(
            rootLayout?.getContext()
        )
        PlayerUgcVideoViewModel.setCollapsed(activity, true)
    }

    /**
     * A remove value of 2 leads to the reconnect UI. Every other value goes to resetConnectState.
     */
    override fun onDisconnect(deviceInfo: DeviceInfo, remove: Int, reason: Int) {
        if (remove == 2) {
            showReconnect()
        } else {
            resetConnectState()
        }
    }


    /**
     * The connecting animation loops until another state replaces it. Setting connecting here
     * blocks device-switch taps in onClick.
     */
    private fun showConnecting() {
        connectFailedView?.setVisibility(View.GONE)
        deviceSwitchAnimation?.setVisibility(View.VISIBLE)
        deviceSwitchAnimation?.setAnimation("ic_player_remote_link_check.json")
        deviceSwitchAnimation?.setRepeatCount(LottieDrawable.INFINITE)
        deviceSwitchAnimation?.playAnimation()
        deviceSwitchText?.setText("正在连接...")
        connecting = true
    }

    /**
     * Loads the switch-device animation with zero repeats but does not call playAnimation.
     * Clearing connecting re-enables device-switch taps.
     */
    private fun showSwitchDevice() {
        connectFailedView?.setVisibility(View.GONE)
        deviceSwitchAnimation?.setVisibility(View.VISIBLE)
        deviceSwitchAnimation?.setAnimation("ic_player_remote_switch_device.json")
        deviceSwitchAnimation?.setRepeatCount(0)
        deviceSwitchText?.setText("换设备")
        connecting = false
        updateDanmakuToggle()

        val activity: Activity? = ThemeUtils.getActivity(
            rootLayout?.getContext()
        )
        PlayerUgcVideoViewModel.setCollapsed(activity, true)
    }

    /**
     * Swaps the animation for the failure icon and clears connecting, so the device-switch view
     * takes taps again.
     */
    private fun showReconnect() {
        connectFailedView?.setVisibility(View.VISIBLE)
        deviceSwitchAnimation?.setVisibility(View.GONE)
        deviceSwitchText?.setText("重新连接")
        connecting = false
    }


    private fun resetConnectState() {
    }

    /**
     * Returns null until createView has inflated rootLayout, and updateSendDanmakuHint relies on
     * that to skip its work.
     */
    private fun getContext(): Context? {
        return if (rootLayout != null) rootLayout?.getContext() else null
    }

    /**
     * Compared by reference. Only a different callback instance resets the tick count; setting the
     * same one again leaves it alone.
     */
    fun setActionCallback(basicActionCallback: RemoteVerticalController.BasicActionCallback) {
        val same = this.actionCallback === basicActionCallback
        this.actionCallback = basicActionCallback
        if (!same) resetTicks()
    }

    /**
     * Compared with equals. A new callback forces an immediate page selector refresh instead of
     * waiting for the next sixth tick.
     */
    fun setPageSelectActionCallback(pageSelectActionCallback: PageSelectCallback) {
        val same = this.pageSelectCallback == pageSelectActionCallback
        this.pageSelectCallback = pageSelectActionCallback
        if (!same) updatePageSelector(-1, true)
    }

    interface ControllerActionCallback : BasePanel.PanelListener {
        fun onSendDanmaku()
    }

    interface PanelShowCallback {
        /**
         * The quality view is passed as the anchor and the bottom bar as the parent, when the
         * quality view is tapped.
         */
        fun onPanelRequested(anchor: TextView?, parent: View?)
    }
}
