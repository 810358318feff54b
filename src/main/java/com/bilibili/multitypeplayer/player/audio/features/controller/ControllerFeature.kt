/*
 * Drives the landscape audio player's media-controller overlay: it inflates a ConstraintLayout,
 * looks up its buttons, seek bar and labels once, and sends clicks either to the player or to
 * callbacks set by the host. While attached, it subscribes on the main thread to the player's
 * play-time, state, media-change and buffer streams and turns them into seek-bar progress, time
 * text, the play/pause image level and the title. onRefresh updates the like icon on every call
 * and refreshes the clock and network tip only on some ticks. Dragging the seek bar sets
 * isTouching so that incoming play-time ticks don't move the thumb, and releasing it seeks the
 * player and reschedules hiding. createView must run before onAttached, because binding reads
 * views from the inflated root.
 */
package com.bilibili.multitypeplayer.player.audio.features.controller

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import app.AudioResources.ColorRes
import app.AudioResources.DrawableRes
import app.AudioResources.IdRes
import app.AudioResources.LayoutRes
import app.AudioResources.StringRes
import app.player.EventArgs
import app.player.NetworkUtils2
import app.PlayerResources.Strings
import app.player.PlayerRouting
import app.player.SpannableHelper
import app.player.TimeFormat2

import com.bilibili.lib.account.BiliAccount
import com.bilibili.magicasakura.widgets.TintImageView
import com.bilibili.multitypeplayer.player.audio.AudioPlayer
import com.bilibili.multitypeplayer.player.audio.AudioSource
import com.bilibili.multitypeplayer.player.audio.PlayerControl

import java.util.Locale

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription

import tv.danmaku.biliplayer.view.PlayerSeekBar

/**
 * Acts as the click listener for every bound button, so onClick tells the sources apart by
 * comparing identity against the stored view fields.
 */
class ControllerFeature(player: AudioPlayer) : AbsAudioMediaController(player), View.OnClickListener {
    //media public component
    private var rootLayout: ConstraintLayout? = null

    /**
     * Cleared at the start and end of every touch gesture on the seek bar; while it is true, the
     * touch listener consumes events instead of relying on the bar's own result.
     */
    private var seeking: Boolean = false
    /**
     * Holds the four player-stream subscriptions made in subscribeData. clear() in onDetached
     * unsubscribes them but leaves the container usable, so a later attach can add fresh ones.
     */
    private val subscriptions2 = CompositeSubscription()

    //data
    private var titleProvider: TitleProvider? = null

    /**
     * Guards bindViews so that a second attach keeps the existing view references and listeners
     * instead of looking them up and wiring them again.
     */
    private var viewsBound = false
    private var backButton: View? = null
    private var titleView: TextView? = null
    private var payCoinButton: ImageView? = null
    private var settingButton: View? = null
    private var likeButton: ImageView? = null
    private var dateTimeView: TextView? = null
    private var tipsTitleView: TextView? = null
    private var playPauseButton: ImageView? = null
    private var playNextButton: TintImageView? = null
    private var timeView: TextView? = null
    private var seekBar: PlayerSeekBar? = null
    private var toggleDanmakuButton: ImageView? = null
    private var sendDanmakuView: TextView? = null
    private var danmakuSettingButton: View? = null
    private var danmakuSettingDot: View? = null
    private var mediaQualityView: TextView? = null
    private var pageListSelectorView: TextView? = null
    private var topContainer: ViewGroup? = null
    private var bottomContainer: ViewGroup? = null
    private var topViewBg: View? = null
    private var bottomViewBg: View? = null

    /**
     * Null until createView has stored the inflated root, so the methods that use it return
     * quietly before inflation.
     */
    private val rootContext: Context?
        get() = if (rootLayout == null) null else rootLayout!!.context

    private var qualityCallback: QualityCallback? = null
    private var likeCallback: LikeCallback? = null
    private var backCallback: BackCallback? = null
    private var settingCallback: SettingCallback? = null

    interface TitleProvider {
        val title: String?
    }

    /**
     * Seek target for a drag: seeded with the current progress when touch starts, overwritten by
     * each user change, then consumed and reset to 0 on release.
     */
    private var pendingProgress: Int = 0

    override fun createView(context: Context, parentView: ViewGroup): ViewGroup {
        val view = LayoutInflater.from(context).inflate(
                LayoutRes.music_fragment_audio_landscape_media_controller,
                parentView,
                false)
        // The cast throws ClassCastException if the layout's root is not a ConstraintLayout;
        // inflating with attachToRoot false leaves adding it to parentView to the caller.
        rootLayout = view as ConstraintLayout
        return rootLayout!!
    }

    override fun onAttached() {
        super.onAttached()
        bindViews()
        subscribeData()
    }

    private fun bindViews() {
        if (viewsBound) {
            return
        }
        backButton = rootLayout?.findViewById(IdRes.back)
        titleView = rootLayout?.findViewById(IdRes.title)
        titleView?.isSelected = true

        payCoinButton = rootLayout?.findViewById(IdRes.pay_coin)
        settingButton = rootLayout?.findViewById(IdRes.setting)

        likeButton = rootLayout?.findViewById(IdRes.like)

        dateTimeView = rootLayout?.findViewById(IdRes.date_time)

        tipsTitleView = rootLayout?.findViewById(IdRes.tips_title)
        // Gives the tips label a rounded background with a 4 dp radius in white_alpha20; this is
        // skipped if the root has not been inflated yet.
        rootContext?.apply {
            tipsTitleView?.setBackgroundDrawable(
                    createRoundBackground(
                            this,
                            4,
                            resources.getColor(ColorRes.white_alpha20)))
        }

        playPauseButton = rootLayout?.findViewById(IdRes.play_pause)
        playNextButton = rootLayout?.findViewById(IdRes.play_next)

        timeView = rootLayout?.findViewById(IdRes.time)
        seekBar = rootLayout?.findViewById(IdRes.seek_bar)
        toggleDanmakuButton = rootLayout?.findViewById(IdRes.toggle_danmaku)
        sendDanmakuView = rootLayout?.findViewById(IdRes.send_danmaku)
        danmakuSettingButton = rootLayout?.findViewById(IdRes.danmaku_setting)
        danmakuSettingDot = rootLayout?.findViewById(IdRes.danmaku_setting_dot)
        //默认隐藏
        danmakuSettingDot?.visibility = View.GONE
        mediaQualityView = rootLayout?.findViewById(IdRes.media_quality)
        pageListSelectorView = rootLayout?.findViewById(IdRes.page_list_selector)
        topContainer = rootLayout?.findViewById(IdRes.player_container_top)
        bottomContainer = rootLayout?.findViewById(IdRes.player_container_bottom)
        topViewBg = rootLayout?.findViewById(IdRes.top_view_bg)
        bottomViewBg = rootLayout?.findViewById(IdRes.bottom_view_bg)

        // Both run after all lookups because they read sendDanmakuView and its parent.
        updateDanmakuHint()
        setupDanmakuTouchArea()

        //视觉放大播放暂停按钮
        playPauseButton?.scaleX = 1.1f
        playPauseButton?.scaleY = 1.1f

        titleView?.setOnClickListener(this)
        backButton?.setOnClickListener(this)
        payCoinButton?.setOnClickListener(this)
        settingButton?.setOnClickListener(this)
        likeButton?.setOnClickListener(this)
        playPauseButton?.setOnClickListener(this)
        playNextButton?.setOnClickListener(this)
        mediaQualityView?.setOnClickListener(this)
        seekBar?.setOnSeekBarChangeListener(seekBarListener)
        // Clears seeking on ACTION_DOWN, ACTION_UP and ACTION_CANCEL, so the flag never carries
        // over from one gesture to the next.
        seekBar?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN,
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL ->
                        //结束状态
                        seeking = false
                    else -> {
                    }
                }
                // Consumes the event when seeking is set; otherwise the bar's own onTouchEvent
                // result decides.
                return seeking || seekBar?.onTouchEvent(event) == true
            }
        })

        viewsBound = true
    }

    private fun subscribeData() {
        // Each stream is observed on the Android main thread because every handler writes to
        // views.
        subscriptions2.addAll(
                player.getPlayTimeObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(object : Action1<Pair<Long, Long>> {
                    @Override
                    override fun call(obj: Pair<Long, Long>) {
                        handlePlayTime(obj)
                    }

                    fun handlePlayTime(data: Pair<Long, Long>) {
                        // The longs are narrowed to Int. Passing true makes setProgressState drop
                        // these ticks while isTouching is set, so a drag in progress is not
                        // overwritten.
                        setProgressState(data.first.toInt(), data.second.toInt(), true)
                    }
                }),
                player.getPlayerStateObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(object : Action1<Pair<Int, Array<Any>>> {
                    @Override
                    override fun call(obj: Pair<Int, Array<Any>>) {
                        handlePlayerState(obj)
                    }

                    fun handlePlayerState(data: Pair<Int, Array<Any>>) {
                        // Passes the event's extra argument array to EventArgs.getInt with 0 and
                        // treats the result as the player state.
                        updatePlayPauseIcon(EventArgs.getInt(0, *data.second))
                    }
                }),
                player.getMediaChangeObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(object : Action1<AudioSource> {
                    @Override
                    override fun call(obj: AudioSource) {
                        handleMediaChange(obj)
                    }

                    fun handleMediaChange(data: AudioSource) {
                        // setTitle ignores null or empty names, so the previous title stays on
                        // screen.
                        setTitle(data.getName())
                    }
                }),
                player.getBufferProgressObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(object : Action1<Int> {
                    @Override
                    override fun call(obj: Int) {
                        handleBufferProgress(obj)
                    }

                    fun handleBufferProgress(data: Int) {
                        // The buffered position is compared against the seek bar's current max, so
                        // it relies on a duration having already arrived through setProgressState.
                        updateSecondaryProgress(data)
                    }
                }))
    }

    /**
     * The like icon is refreshed on every call, while the clock and network tip throttle
     * themselves on seconds; passing false lets the tip skip ticks.
     */
    override fun onRefresh(seconds: Int, nanos: Long) {
        updateLikeIcon()
        updateDateTime(seconds, nanos)
        updateNetworkTip(seconds, false)
    }

    //=====================视图操作
    fun setTitle(title: String?) {
        if (!TextUtils.isEmpty(title)) {
            titleView?.text = title
        }
    }

    fun setProgressState(currentPosition: Int, duration: Int, fromUser: Boolean) {
        // Updates are dropped for negative values and, when fromUser is true, while the user is
        // touching the bar.
        if ((fromUser && isTouching) || currentPosition < 0 || duration < 0) {
            return
        }
        var position = currentPosition
        // A position past the end is clamped: position 70 with duration 60 shows 60/60 and sets
        // the thumb to the end.
        if (position > duration) {
            position = duration
        }
        if (seekBar != null) {
            seekBar?.max = duration
            seekBar?.progress = position
        }
        updateTimeText(position, duration)
    }

    private fun updateSecondaryProgress(duration: Int) {
        if (seekBar == null) {
            return
        }
        val secondaryProgress = duration
        // With a max of 0 there is no duration to scale against, and returning here also avoids
        // dividing by zero below.
        if (seekBar!!.max == 0) {
            return
        }
        val percent = secondaryProgress / seekBar!!.max.toFloat()
        // Near-complete buffering snaps to the end: with max 1000, a buffer of 960 gives 0.96 and
        // fills to 1000, while 900 gives 0.9 and stays at 900.
        val secProgress = if (percent > 0.95f) seekBar!!.max else secondaryProgress
        seekBar!!.secondaryProgress = secProgress
    }

    private fun updateTimeText(progress: Int, duration: Int) {
        if (timeView == null) {
            return
        }
        val currentTime = TimeFormat2.formatMinutesSeconds(progress.toLong())
        val totalTime = TimeFormat2.formatMinutesSeconds(duration.toLong())
        val timeViewBuilder = StringBuilder()
        timeViewBuilder.setLength(0)
        // Builds "current/total", each part formatted by TimeFormat2.formatMinutesSeconds.
        timeViewBuilder.append(currentTime).append('/').append(totalTime)
        timeView?.text = timeViewBuilder.toString()
    }

    private fun updateDateTime(seconds: Int, nanos: Long) {
        // Refreshes the clock only on multiples of 20 or on negative seconds: 40 and -1 update, 41
        // is skipped.
        if (seconds >= 0 && seconds % 20 != 0) {
            return
        }
        dateTimeView?.text = TimeFormat2.currentClockTime()
    }

    private fun updateNetworkTip(seconds: Int, force: Boolean) {
        // Runs when forced, when seconds is negative, or on multiples of 6: 12 updates, 13 is
        // skipped unless force is true.
        if (!force && !(seconds < 0) && seconds % 6 != 0) {
            return
        }
        val context = rootContext
        if (context == null) {
            return
        }
        val builder = StringBuilder()
        val titleValue = titleProvider?.title
        // A non-empty provider title takes priority over network info and returns before the
        // label's visibility is set.
        if (!TextUtils.isEmpty(titleValue)) {
            builder.append(titleValue)
            tipsTitleView?.text = builder.toString()
            return
        }
        //获取默认信息
        val info = NetworkUtils2.getActiveNetworkInfo(context)
        // With no active network, the disabled text is shown. A network whose subtype name is
        // empty shows the unknown text; otherwise the name is upper-cased with Locale.US so the
        // result doesn't depend on the device locale.
        if (info == null) {
            builder.append(context.resources.getString(StringRes.Player_controller_title_network_disable))
        } else {
            val state = NetworkUtils2.getSubtypeName(info.type, info.subtype)
            if (TextUtils.isEmpty(state)) {
                builder.append(context.resources.getString(StringRes.Player_controller_title_network_un_know))
            } else {
                builder.append(state!!.toUpperCase(Locale.US))
            }
        }
        tipsTitleView?.visibility = View.VISIBLE
        tipsTitleView?.text = builder.toString()
    }

    private fun updatePlayPauseIcon(currentState: Int) {
        // Selects image level 1 for playingState and level 0 for every other state.
        val state = if (currentState == PlayerControl.PlayerStates.playingState) 1 else 0
        playPauseButton?.setImageLevel(state)
    }

    private fun updateLikeIcon() {
        // A missing like callback counts as not liked.
        val like = likeCallback?.isLiked ?: false
        val resId = if (like) DrawableRes.ic_player_endpage_recommended else DrawableRes.ic_player_endpage_recommend
        likeButton?.setImageResource(resId)
    }

    override fun onClick(v: View?) {
        // Clicks on the root itself are ignored; every other source is matched by identity against
        // the bound views.
        if (v === rootLayout) {
            return
        }
        if (v === playPauseButton) {
            player.togglePlayPause()
        } else if (v === playNextButton) {
            player.postEvent(1007)
        } else if (v === mediaQualityView) {
            // Opens quality selection anchored on the quality label inside the bottom container,
            // then hides the controller.
            qualityCallback?.onQualityClick(mediaQualityView!!, bottomContainer!!)
            hide()
        } else if (v === backButton) {
            backCallback?.onBackClick()
        } else if (v === likeButton) {
            likeCallback?.onLikeClick()
        } else if (v === settingButton && v != null && bottomContainer != null) {
            settingCallback?.onSettingClick(v, bottomContainer!!)
        }
    }

    private fun updateDanmakuHint() {
        val context = rootContext
        if (context == null || sendDanmakuView == null) {
            return
        }
        // Login state and user level are both read from BiliAccount for this context.
        val isLogin = BiliAccount.get(context).isLoggedIn
        var hint: CharSequence = context.getString(StringRes.music_playercontroller_tips_send_danmaku)
        // Above KitKat, a non-empty configured copywriter replaces the default hint.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            val copyWriter = PlayerRouting.PlayerConfig.getDanmakuCopywriter()
            if (!TextUtils.isEmpty(copyWriter)) {
                hint = copyWriter!!
            }
        }
        // A logged-in user at level 0 gets a two-part hint with the second part in pink, and it
        // overrides the copywriter chosen above.
        if (isLogin && BiliAccount.get(context).getLevel(context) == 0) {
            val span = ForegroundColorSpan(context.resources.getColor(ColorRes.pink))
            val builder = SpannableStringBuilder()
            builder.append(context.getString(Strings.danmaku_input_user_level_hint_1))
            SpannableHelper.appendSpanned(
                    context.getString(Strings.danmaku_input_user_level_hint_2),
                    span,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                    builder
            )
            hint = builder
        }
        sendDanmakuView?.text = hint
    }

    private fun setupDanmakuTouchArea() {
        // Returns early when the send view is missing or has no parent.
        val parent = sendDanmakuView?.parent as View? ?: return
        // expand the touch area of the send-danmaku view to the full height of its parent
        parent.postDelayed({
            val touchRect = Rect()
            touchRect.left = sendDanmakuView!!.left
            touchRect.top = 0
            touchRect.right = sendDanmakuView!!.right
            touchRect.bottom = parent.measuredHeight
            val touchDelegate = TouchDelegate(touchRect, sendDanmakuView)
            // Replaces any touch delegate the parent already had, routing touches in the column
            // above and below the send view to it.
            parent.touchDelegate = touchDelegate
        }, 100)
    }

    override fun release() {
        seekBar?.startTracking()
    }

    override fun setPlaybackState(what: Int, note: Boolean, extra: Boolean) {
        seekBar?.let { seekBarListener.onProgressChanged(it, what, note) }
    }

    override fun setMuted(mute: Boolean) {
        seekBar?.let { seekBarListener.onStopTrackingTouch(it) }
    }

    /**
     * Passes fromUser false so that externally pushed positions apply even during a drag.
     */
    override fun setPosition(currentPosition: Int, duration: Int) {
        setProgressState(currentPosition, duration, false)
    }

    override fun getCurrentPosition(): Int {
        return if (seekBar == null) 0 else seekBar!!.max
    }

    override fun getDuration(): Int {
        return if (seekBar == null) 0 else seekBar!!.progress
    }

    override fun setVolume(volume: Int) {
        seekBar?.setProgress(volume)
    }

    override fun isPlaying(): Boolean {
        return isTouching
    }

    override fun onDetached() {
        super.onDetached()
        // Only the stream subscriptions are released; bound views and callbacks stay for the next
        // attach.
        subscriptions2.clear()
    }

    private fun createRoundBackground(context: Context, top: Int, color: Int): Drawable {
        val resources = context.resources
        // Converts the dp value to pixels and truncates: 4 dp at density 2.0 gives 8 px.
        val topRadiusPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                top.toFloat(),
                resources.displayMetrics).toInt()
        var drawable = GradientDrawable()
        // cornerRadius applies the same radius to all four corners.
        drawable.cornerRadius = topRadiusPx.toFloat()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(color)
        return drawable
    }

    interface QualityCallback {
        fun onQualityViewAttached(qualityView: TextView?)

        fun onQualityClick(anchorView: TextView, contentContainer: View)
    }

    interface LikeCallback {
        val isLiked: Boolean

        fun onLikeClick()
    }

    interface BackCallback {
        fun onBackClick()
    }

    interface SettingCallback {
        fun onSettingClick(anchorView: View, contentContainer: View)
    }

    fun setQualityCallback(qualityCallback: QualityCallback) {
        this.qualityCallback = qualityCallback
        // The callback is told about the quality label at once; this passes null if the views have
        // not been bound yet.
        this.qualityCallback!!.onQualityViewAttached(mediaQualityView)
    }

    fun setLikeCallback(likeOrDislikeCallback: LikeCallback) {
        this.likeCallback = likeOrDislikeCallback
    }

    fun setBackCallback(callback: BackCallback) {
        this.backCallback = callback
    }

    fun setSettingCallback(callback: SettingCallback) {
        this.settingCallback = callback
    }

    fun setTitleProvider(callback: TitleProvider) {
        // The tip is force-refreshed only when a different provider instance is set, so setting
        // the same one again does nothing more.
        val live = this.titleProvider !== callback
        this.titleProvider = callback
        if (live) {
            updateNetworkTip(-1, true)
        }
    }

    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Only drags by the user update the pending target; programmatic progress changes are
            // ignored here.
            if (!fromUser) {
                return
            }
            pendingProgress = progress
            updateTimeText(progress, seekBar.max)
            // Setting isTouching makes setProgressState drop play-time ticks until the drag ends.
            isTouching = true
            //避免拖动过程中控制栏被隐藏
            rootView?.apply { removeCallbacks(hideRunnable) }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            this@ControllerFeature.seekBar?.startTracking()
            // Seeding with the current progress means a tap without any movement seeks to where
            // the thumb already is.
            pendingProgress = seekBar.progress
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            this@ControllerFeature.seekBar?.stopTracking()
            isTouching = false
            // Keeps a seek at the very end just short of it: with max 180000, dragging fully right
            // seeks to 179500.
            if (pendingProgress >= seekBar.max) {
                pendingProgress -= 500
            }
            player.seekTo(pendingProgress, seekBar.max)
            // Reset after use so the next gesture starts from its own seed in
            // onStartTrackingTouch.
            pendingProgress = 0
            //拖动结束后重新延迟隐藏控制栏
            rootView?.apply { postDelayed(hideRunnable, hideDelay) }
        }
    }
}
