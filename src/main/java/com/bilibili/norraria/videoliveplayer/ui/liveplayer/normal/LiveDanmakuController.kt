/*
 * Connects the player's named event bus and media callbacks to the live danmaku layer taken from
 * liveController. start registers this worker for completion, prepare and view events and
 * subscribes to the event names that onEvent handles; those branches append comments, change
 * options, toggle visibility and orientation, and store settings. Lifecycle hooks pause and resume
 * the layer. Every attach path funnels through resumeDanmaku, which either restarts an attached
 * layer or posts danmakuCheckTask to refresh or rebind it. danmakuPlayer is re-read from
 * liveController in onStart, refreshDanmaku and onPlayPauseToggled, and playbackActive records
 * whether the layer has been attached since the last stop.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.normal

import android.content.Context
import android.os.Bundle
import android.support.annotation.CallSuper
import android.view.ViewGroup
import app.player.MainSettingsStore
import app.player.DanmakuSettingsUtils
import app.player.EventDispatcher
import app.player.PlayerContext
import app.player.PrefsConfigStore
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerLifecycleCallbacks
import com.bilibili.norraria.playercore.videoview.IVideoView
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.BasePlayerWorker
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.videoplayer.core.danmaku.DanmakuInfo
import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer
import tv.danmaku.videoplayer.core.danmaku.OnDanmakuShownListener
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku
import tv.danmaku.videoplayer.core.danmaku.comment.StyledText

/**
 * Drives the live room's danmaku layer in response to player events.
 */
open class LiveDanmakuController : BasePlayerWorker(), EventDispatcher.EventListener,
    IVideoView.EventListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {
    /**
     * Current danmaku player. It stays null until onStart (landscape only), refreshDanmaku or
     * onPlayPauseToggled copies liveController into it, and most event branches do nothing while
     * it is null.
     */
    private var danmakuPlayer: PlayerContext? = null
    /**
     * Overlay view the danmaku layer is attached to. onCreate sets it from xPlayerView, and
     * refreshDanmaku does nothing while it is null.
     */
    private var container: ViewGroup? = null

    /**
     * Set by onPrepared and cleared again when LivePlayerEventPlay arrives.
     */
    private var prepared: Boolean = false
    /**
     * Screen mode handed to onScreenModeChanged together with screenWidth; the portrait and
     * landscape events set it.
     */
    private var portrait: Boolean = false
    /**
     * True after onStop has paused the layer. onStart and onPlayPauseToggled then call resume and
     * clear it instead of going through resumeDanmaku, and onStop skips a second pause.
     */
    private var paused = false
    private var danmakuHidden = false
    /**
     * True once refreshDanmaku or bindDanmakuToMedia has attached the layer. stop and the
     * playback-stopped event clear it, so the next resumeDanmaku posts the check task instead of
     * only restarting the layer.
     */
    private var playbackActive = false
    private var sharingContext = false
    private var shownPosition = 0

    /**
     * Display width in pixels. It starts at 1 and is overwritten by updateScreenWidth, which
     * stores 0 when no context is available.
     */
    private var screenWidth = 1

    /**
     * Returns the same object as danmakuPlayer; danmakuCheckTask uses it only as a non-null test.
     */
    protected val eventBus: PlayerContext?
        get() = danmakuPlayer

    /**
     * Registration must happen before any callbacks or events can reach this worker. onResume
     * repeats the same subscription list, so any change to the event names must be made in both
     * places.
     */
    override fun start() {
        playerCore?.addLifecycleCallbacks(this as PlayerLifecycleCallbacks)
        playerCore?.addOnCompletionListener(this as IMediaPlayer.OnCompletionListener)
        playerCore?.addOnPreparedListener(this as IMediaPlayer.OnPreparedListener)
        playerCore?.addEventListener(this as IVideoView.EventListener)
        subscribeEvents(
            this,
            "BasePlayerEventPortraitPlayingMode",
            "BasePlayerEventLandscapePlayingMode",
            "BasePlayerEventSendDanmu",

            "BasePlayerEventShowMediaInfo",
            "BasePlayerEventResumeDanmaku",
            "BasePlayerEventPlayPauseToggle",
            "BasePlayerEventPlaybackStoped",
            "BasePlayerEventPlayerContextSharingStateChanged",

            "LivePlayerEventPlay",
            "LivePlayerEventLiveRoomAppendDanmaku",
            "LivePlayerEventLiveRoomAppendDrawableDanmaku",
            "LivePlayerEventLiveDanmakuOptionChanged",
            "LivePlayerEventToggleDanmakuDisplay",
            "LivePlayerEventToggleBackgroundEnable",
            "LivePlayerEventToggleWindowPlayEnable",
            "LivePlayerEventToggleDanmakuOrientation"
        )
    }

    /**
     * The hash-code switch only narrows the candidates. Each branch still compares the full event
     * name, so an event whose hash matches but whose text differs does nothing. A null name and
     * unknown events fall through without effect.
     */
    override fun onEvent(event: String?, vararg args: Any) {
        val mode: Boolean
        if (event != null) {
            when (event.hashCode()) {
                -1970899431 -> if (event == "BasePlayerEventPlayerContextSharingStateChanged") {
                    // Only a Boolean first argument updates sharingContext; any other type, or an
                    // empty args, leaves it unchanged.
                    if (args.isNotEmpty()) {
                        val sharing = args.get(0) as? Boolean
                        when (sharing) {
                            true -> {
                                this.sharingContext = true
                            }
                            false -> {
                                this.sharingContext = false
                            }
                            null -> {
                            }
                        }
                    }
                }
                -1499844486 -> if (event == "BasePlayerEventResumeDanmaku") {
                    this.resumeDanmaku()
                }
                899432302 -> {
                    if (event.equals(
                            "BasePlayerEventPlayPauseToggle",
                            ignoreCase = false
                        ) && args.isNotEmpty()
                    ) {
                        // Acts only when the first argument is Boolean true; false, null or
                        // another type is ignored.
                        mode = args.get(0) as? Boolean == true
                        if (mode) {
                            this.onPlayPauseToggled()
                        }
                    }
                }

                977259105 -> {
                    if (event.equals(
                            "LivePlayerEventLiveRoomAppendDanmaku",
                            ignoreCase = false
                        )
                    ) {
                        // Plain comments are dropped while the layer is vertical, missing, stopped
                        // or closed in danmakuParams. isDanmakuDisabled reads as closed when
                        // playerParams is absent, so nothing is added before the params exist.
                        if (this.isDanmakuVertical) return
                        val danmaku = danmakuPlayer
                        if (danmaku == null) return
                        if (danmaku.isStopped()) return
                        if (isDanmakuDisabled) return
                        if (args.isNotEmpty()) {
                            // A first argument that is not a Danmaku is ignored without error.
                            val danmaku1 = args.get(0) as? Danmaku

                            if (danmaku1 != null) {
                                this.danmakuPlayer?.addDanmakuComment(danmaku1)
                            }
                        }
                    }
                }
                -795860509 -> {
                    if (event.equals(
                            "LivePlayerEventLiveRoomAppendDrawableDanmaku",
                            ignoreCase = false
                        )
                    ) {
                        // Same gates as for plain comments; only a StyledText first argument is
                        // appended.
                        if (this.isDanmakuVertical) return
                        val danmaku = danmakuPlayer
                        if (danmaku == null) return
                        if (danmaku.isStopped()) return
                        if (isDanmakuDisabled) return
                        if (args.isNotEmpty()) {
                            val drawableDanmaku = args.get(0) as? StyledText
                            if (drawableDanmaku != null) {
                                danmakuPlayer?.appendDanmaku(drawableDanmaku)
                            }
                        }
                    }
                }
                1464840041 -> {
                    if (event.equals(
                            "LivePlayerEventLiveDanmakuOptionChanged",
                            ignoreCase = false
                        )
                    ) {
                        // Needs at least the option name and its value, and the name must be a
                        // DanmakuOptionName; otherwise nothing changes.
                        if (args.size >= 2 && args.get(0) is IDanmakuPlayer.DanmakuOptionName) {
                            this.danmakuPlayer?.setDanmakuOption(
                                args.get(0) as? IDanmakuPlayer.DanmakuOptionName,
                                args.get(1)
                            )
                            // An optional third argument names the stored setting, and the value
                            // is then also written through DanmakuSettingsUtils. A third argument
                            // that is not a String reaches it as null.
                            if (args.size >= 3 && args.get(2) != null) {
                                val ctx = this.context
                                val params = this.playerParams
                                val danmakuParams = params?.danmakuParams
                                val core = playerCore
                                val prefAccessor = core?.prefAccessor
                                DanmakuSettingsUtils.applyDanmakuSetting(
                                    ctx,
                                    danmakuParams,
                                    prefAccessor,
                                    args.get(2) as? String,
                                    args.get(1)
                                )
                            }
                        }
                    }
                }
                -705521580 -> {
                    if (event == "LivePlayerEventToggleDanmakuDisplay" && args.isNotEmpty()) {
                        // The argument means hide. True hides the layer, while false, null or a
                        // non-Boolean shows it. fromUser=true also updates danmakuParams.
                        val hide: Boolean = args.get(0) as? Boolean == true
                        this.setDanmakuVisible(!hide, true)
                    }
                }

                1167573470 -> if (event.equals("BasePlayerEventLandscapePlayingMode", false)) {
                    this.portrait = false
                    // The width is re-read before onScreenModeChanged, so the layer gets the width
                    // of the rotated display.
                    this.updateScreenWidth()
                    this.danmakuPlayer?.onScreenModeChanged(this.portrait, this.screenWidth)
                }

                -554277202 -> if (event.equals("BasePlayerEventPortraitPlayingMode", false)) {
                    this.portrait = true
                    // Same order as the landscape branch: portrait=true, then the fresh width,
                    // then the mode change.
                    this.updateScreenWidth()
                    this.danmakuPlayer?.onScreenModeChanged(this.portrait, this.screenWidth)
                }

                1010901089 -> if (event.equals("LivePlayerEventPlay", false)) {
                    this.prepared = false
                }

                1593443524 -> if (event.equals("BasePlayerEventPlaybackStoped", false)) {
                    this.playbackActive = false
                }

                1027061417 -> if (event.equals("BasePlayerEventSendDanmu", false) && args.isNotEmpty() && (args.get(
                        0
                    ) is CharSequence)
                ) {
                    val danmakuText: CharSequence? = args[0] as? CharSequence
                }

                1533781938 -> if (event.equals(
                        "LivePlayerEventToggleBackgroundEnable",
                        false
                    ) && args.isNotEmpty()
                ) {
                    // A missing or non-Boolean value is read as false and disables background
                    // music.
                    mode = args.get(0) as? Boolean == true
                    this.setBackgroundMusicEnabled(mode)
                }

                867327074 -> {
                    if (event.equals("LivePlayerEventToggleDanmakuOrientation", false) && args.isNotEmpty()) {
                        // Example: true leads to setDanmakuVertical(true) and then
                        // setDanmakuVisible(false, false), which hides the horizontal layer
                        // without touching danmakuParams. Appends are then dropped by
                        // isDanmakuVertical.
                        mode = args.get(0) as? Boolean == true
                        this.setDanmakuVertical(mode)
                        this.setDanmakuVisible(!mode, false)
                    }
                }
                1163677000 -> if (event.equals("LivePlayerEventToggleWindowPlayEnable", false) && args.isNotEmpty()) {
                    // A missing or non-Boolean value is read as false.
                    mode = args.get(0) as? Boolean == true
                    this.setLiveWindowPlayEnabled(mode)
                }

                1649093773 -> if (event.equals("BasePlayerEventShowMediaInfo", ignoreCase = false)) {

                }

                else -> {}
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Skipped entirely when xPlayerView is null. That leaves container null and screenWidth at
        // 1, and refreshDanmaku then does nothing.
        if (this.xPlayerView != null) {
            this.container = this.xPlayerView?.getOverlayContainer()
            this.updateScreenWidth()
        }
    }

    override fun onStart() {
        // Only in landscape. A layer paused by onStop is resumed directly; otherwise a prepared
        // player goes through resumeDanmaku.
        if (isLandscapeMode) {
            danmakuPlayer = liveController

            if (this.paused) {
                this.danmakuPlayer?.resume()
                this.paused = false
            } else if (this.danmakuPlayer?.isPrepared() == true) {
                this.resumeDanmaku()
            }
        }
    }

    override fun onResume() {
        // Subscribes the same event names as start.
        subscribeEvents(
            this,
            "BasePlayerEventPortraitPlayingMode",
            "BasePlayerEventLandscapePlayingMode",
            "BasePlayerEventSendDanmu",

            "BasePlayerEventShowMediaInfo",
            "BasePlayerEventResumeDanmaku",
            "BasePlayerEventPlayPauseToggle",
            "BasePlayerEventPlaybackStoped",
            "BasePlayerEventPlayerContextSharingStateChanged",

            "LivePlayerEventPlay",
            "LivePlayerEventLiveRoomAppendDanmaku",
            "LivePlayerEventLiveRoomAppendDrawableDanmaku",
            "LivePlayerEventLiveDanmakuOptionChanged",
            "LivePlayerEventToggleDanmakuDisplay",
            "LivePlayerEventToggleBackgroundEnable",
            "LivePlayerEventToggleWindowPlayEnable",
            "LivePlayerEventToggleDanmakuOrientation"
        )
    }

    override fun onStop() {
        // Pauses at most once per stop; the paused flag keeps a second onStop from pausing again.
        if (!this.paused) {
            this.danmakuPlayer?.pause()
            this.paused = true
        }
    }

    override fun stop() {
        this.playbackActive = false
        // Detaches by passing a null container and width 0. With playbackActive cleared, the next
        // attach goes through the check task.
        this.danmakuPlayer?.attachDanmaku(null, true, 0)
    }

    override fun onPlayerEvent(i: Int, vararg objects: Any?) {

    }

    override fun onPrepared(iMediaPlayer: IMediaPlayer?) {
        this.prepared = true
    }

    override fun onCommand(i: Int, bundle: Bundle?): Boolean {
        return false
    }

    /**
     * Overrides must call super, because this method does the attaching. When playbackActive is
     * set it only resumes. Otherwise, if the core is enabled and a danmaku document is loaded, it
     * attaches, sets the screen mode and resumes. Failing that, it binds to the media's cid so a
     * document is loaded.
     */
    @CallSuper
    protected open fun refreshDanmaku() {
        danmakuPlayer = this.liveController

        if (this.context != null && this.container != null && danmakuPlayer != null) {
            if (this.playbackActive) {
                this.resumeDanmaku()
            } else {
                if (playerCore?.isEnabled == true && danmakuConfig != null) {
                    this.danmakuPlayer?.attachDanmaku(this.container, true, this.screenWidth)
                    this.danmakuPlayer?.onScreenModeChanged(this.portrait, this.screenWidth)
                    this.danmakuPlayer?.resume()
                    this.playbackActive = true
                } else {
                    this.danmakuPlayer?.onScreenModeChanged(this.portrait, this.screenWidth)
                    bindDanmakuToMedia()
                }
            }
        }
    }

    private fun onDanmakuHidden() {

    }

    private fun onDanmakuShown2() {

    }

    private fun updateScreenWidth() {
        val ctx: Context? = this.context

        // Example: with no context the width becomes 0, not the initial 1.
        this.screenWidth = ctx?.resources?.displayMetrics?.widthPixels ?: 0
    }

    /**
     * Document currently held by liveController; null until one has been loaded.
     */
    protected val danmakuConfig: DanmakuInfo?
        get() = liveController?.getDanmakuDocument()

    /**
     * Does nothing without danmakuPlayer or videoParams, and playbackActive then stays false.
     * Otherwise it attaches, sets the screen mode, then loads by mCid.
     */
    private fun bindDanmakuToMedia() {
        if (this.danmakuPlayer != null) {
            val videoParams = playerParams?.videoParams
            if (videoParams != null) {
                this.danmakuPlayer?.attachDanmaku(container, true, screenWidth)
                this.danmakuPlayer?.onScreenModeChanged(portrait,screenWidth)
                this.danmakuPlayer?.loadDanmaku(videoParams.resolveParams.mCid)
                this.playbackActive = true
            }
        }
    }

    /**
     * Restarts only a layer that is stopped and not paused inside the danmaku player. When the
     * layer is not attached or the player is null, it schedules danmakuCheckTask with no delay
     * instead.
     */
    @CallSuper
    private fun resumeDanmaku() {
        if (this.playbackActive && danmakuPlayer != null) {
            if (danmakuPlayer?.isStopped() == true && danmakuPlayer?.isDanmakuPaused() == false) {
                this.danmakuPlayer?.start()
            }
        } else {
            this.postDanmakuCheck(0)
        }
    }

    /**
     * Posted through postDanmakuCheck. After refreshing, it also attaches the shown listener so
     * shownPosition tracks the new layer.
     */
    private val danmakuCheckTask: Runnable = object: Runnable {
        override fun run() {
            // a danmaku source loaded for another cid is rebound to the current one
            if (eventBus != null && danmakuConfig != null) {
                if (danmakuConfig?.timestampInt?.toLong() != playerParams?.videoParams?.resolveParams?.mCid) {
                    this@LiveDanmakuController.resetDanmaku()
                    return
                }
            }

            this@LiveDanmakuController.refreshDanmaku()
            this@LiveDanmakuController.attachShownListener()
        }
    }

    private fun stopDanmaku() {
        // Reached from onCompletion; it pauses the layer rather than releasing it.
        this.danmakuPlayer?.pauseDanmakuLayer()
    }

    private fun resetDanmaku() {
        // Releases the current layer, then rebinds to the current media cid. playbackActive is set
        // again only when videoParams exist.
        this.danmakuPlayer?.release()
        bindDanmakuToMedia()
    }

    private fun onPlayPauseToggled() {
        // liveController is re-read first, so a player swapped in since start is the one resumed.
        danmakuPlayer = liveController
        if (paused) {
            danmakuPlayer?.resume()
            paused = false
        } else {
            resumeDanmaku()
        }
    }

    override fun onCompletion(iMediaPlayer: IMediaPlayer?) {
        this.stopDanmaku()
    }

    private fun postDanmakuCheck(ts: Long) {
        // Removing before posting means repeated calls leave at most one check pending.
        removeCallbacks(danmakuCheckTask)
        postDelayed(danmakuCheckTask, ts)
    }

    private fun attachShownListener() {
        // Only when liveController has an engine. The listener stores the latest shown position in
        // shownPosition.
        val player: IDanmakuPlayer? =
            if (liveController?.getDanmakuEngine() != null) liveController?.getDanmakuEngine()?.getDanmakuPlayer() else null
        player?.setOnDanmakuShownListener(object : OnDanmakuShownListener {
            override fun onDanmakuShown(pos: Int) {
                shownPosition = pos
            }
        })
    }


    private val isDanmakuVertical: Boolean
        get() = paramsBundle?.getParam<Boolean?>("bundle_key_player_params_live_is_danmaku_vertical", false) ?: false

    private val isDanmakuDisabled: Boolean
        get() = playerParams?.danmakuParams?.isDanmakuClosed() ?: true

    private fun setBackgroundMusicEnabled(enabled: Boolean) {
        // The preference is written only when a context exists; paramsBundle is updated either
        // way.
        context?.let {
            PrefsConfigStore.getInstance().putBooleanConfig(it, "pref_player_enable_background_music", enabled)
        }
        paramsBundle?.setSerializable(
            "bundle_key_player_params_controller_enable_background_music",
            enabled
        )
    }

    private fun setLiveWindowPlayEnabled(enabled: Boolean) {
        // The flag goes through MainSettingsStore under live_float_window_is_open and is also
        // stored in paramsBundle.
        MainSettingsStore.getInstance().hasBoolean(context, "live_float_window_is_open", enabled)
        paramsBundle?.setSerializable(
            "bundle_key_player_params_controller_enable_live_window_play",
            enabled
        )

    }

    private fun setDanmakuVertical(vertical: Boolean) {
        paramsBundle?.setSerializable(
            "bundle_key_player_params_live_is_danmaku_vertical",
            vertical
        )
    }

    protected fun setDanmakuVisible(visible: Boolean, fromUser: Boolean) {
        // With a null danmakuPlayer there is no change, no event and no flag update. Otherwise it
        // shows or hides the layer, posts BasePlayerEventOnDanmakuVisibilityChanged with visible,
        // and records danmakuHidden.
        if (danmakuPlayer != null) {
            if (playerParams != null && fromUser) {
                playerParams?.danmakuParams?.setShowTopDanmaku(!visible)
            }

            if (visible) {
                danmakuPlayer?.showDanmaku()
                onDanmakuShown2()
            } else {
                danmakuPlayer?.hideDanmaku()
                onDanmakuHidden()
            }

            postEvent(
                "BasePlayerEventOnDanmakuVisibilityChanged",
                java.lang.Boolean.valueOf(visible)
            )
            danmakuHidden = !visible
        }
    }
}
