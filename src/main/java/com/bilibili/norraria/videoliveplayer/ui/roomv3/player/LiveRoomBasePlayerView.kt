/*
 * Base live-room view that connects the room's view models to a player component supplied by
 * subclasses. The constructor pulls the player and voice view models from the root view model's
 * map, and initialize must then be called to subscribe to the room danmaku streams and LiveData
 * events. Each non-null value on playerParamPair attaches or reuses a player, wraps its callback
 * in ExtraEventForwarder, and resets the value to null. Subclasses create the fragment or builder
 * and react to shown, hidden and extra-event callbacks, while the player field is the shared
 * handle the observers log through.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.player

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.os.Build
import android.support.annotation.ColorRes
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View

import app.player.IntEventCallback
import app.player.LiveFirstFrameTracker
import app.player.LiveLog
import app.player.LiveFloatWindow
import app.player.PlayerComponent2
import app.player.PlayerHost
import app.player.PlayerManager
import app.player.ResourceIds6.Id

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomBaseView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.MainRxData.ClassFilter
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.LiveRoomVoiceViewModel
import com.bilibili.norraria.videoliveplayer.utils.romadpter.LiveDisplayCutout

import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku
import tv.danmaku.videoplayer.core.danmaku.comment.StyledText

abstract class LiveRoomBasePlayerView(activity: LiveRoomActivityV3) : LiveRoomBaseView(activity),
    LogTagProvider {
    override val logTag: String
        get() = "LiveRoomBasePlayerView"

    /**
     * Current player; null until attachPlayer assigns it and again after removePlayerFragment, so
     * callers use safe calls.
     */
    protected var player: PlayerListener2? = null

    protected val playerViewModel: LiveRoomPlayerViewModel
    protected val voiceViewModel: LiveRoomVoiceViewModel

    /**
     * When true, attachPlayer calls onPlayerHidden before looking up the container fragment; the
     * floating-window reuse path returns before this check.
     */
    protected var shouldReset = true

    /**
     * Both view models must already be registered in rootViewModel.viewModelMap, otherwise
     * construction throws IllegalStateException.
     */
    init {
        // The is-check rejects both a missing entry (null) and an entry of the wrong type.
        val playerModel = rootViewModel.viewModelMap[LiveRoomPlayerViewModel::class.java]
        if (playerModel !is LiveRoomPlayerViewModel) {
            throw IllegalStateException(LiveRoomPlayerViewModel::class.java.name + " was not injected !")
        }
        playerViewModel = playerModel
        val voiceModel = rootViewModel.viewModelMap[LiveRoomVoiceViewModel::class.java]
        if (voiceModel !is LiveRoomVoiceViewModel) {
            throw IllegalStateException(LiveRoomVoiceViewModel::class.java.name + " was not injected !")
        }
        voiceViewModel = voiceModel
    }

    /**
     * Calling this a second time adds another pair of Rx subscriptions, so every danmaku item
     * would be logged to the player twice.
     */
    fun initialize() {

        bindObservers()
        observeViewModels()


    }

    /**
     * Attaches the host to the PlayerManager singleton, then clears its disabled flag.
     */
    private fun setShareBundle(host: PlayerHost) {
        PlayerManager.getInstance().apply {
            attach(host)
            setDisabled(false)
        }
    }

    fun bindObservers() {
        registerLiveDataObservers()
    }

    private fun registerLiveDataObservers() {
        // Both danmaku streams filter the shared room subject by class, cast, and drop items under
        // backpressure instead of buffering them; each item becomes a player log event, and
        // nothing is sent while player is null.
        rootViewModel.roomData
                .serializedRxData
                .subject
                .filter(ClassFilter(Danmaku::class.java))
                .cast(Danmaku::class.java)
                .onBackpressureDrop(DanmakuCommentDropLogger)
                .subscribe({ c ->
                               player?.log("LivePlayerEventLiveRoomAppendDanmaku", c)
                           }, DanmakuCommentErrorLogger)


        rootViewModel.roomData
                .serializedRxData
                .subject
                .filter(ClassFilter(StyledText::class.java))
                .cast(StyledText::class.java)
                .onBackpressureDrop(DanmakuDrawableDropLogger)
                .subscribe({ e ->
                               player?.log("LivePlayerEventLiveRoomAppendDrawableDanmaku", e)
                           }, DanmakuDrawableErrorLogger)

        // The message array is spread into log's varargs, so msg must really be an Array<Any> for
        // the unchecked cast to hold.
        playerViewModel.playerEvents.observe(activity, "LiveRoomBasePlayerView", Observer { msg ->
            msg?.let { playerMsg ->
                @Suppress("UNCHECKED_CAST")
                player?.log(playerMsg.key, *(playerMsg.msg as Array<Any>))
                LiveLog.logDebug(logTag) { "playerEvent.sendEvent: key=${playerMsg.key},msg.size=${playerMsg.msg.size}" }

            }

        })

        // Only an explicit true hands the current player to PlayerManager; null or false does
        // nothing.
        playerViewModel.preparePlayerShare.observe(activity, "LiveRoomBasePlayerView", Observer { boo ->
            if (boo != null && boo == true) {
                (player as PlayerHost?)?.let { setShareBundle(it) }
            }
        })

        playerViewModel.renderingStart.observe(activity, "LiveRoomBasePlayerView", Observer { boo ->
            if (boo != null && boo == true) {
                // A true renderingStart notifies subclasses through onPlayerShown; false and null
                // are ignored.
                onPlayerShown()
            }
        })

        playerViewModel.playerParamPair.run {
            // Registered by reference so rebindParamsObserver and onDestroy can remove this same
            // observer instance.
            observe(activity, "LiveRoomBasePlayerView", playerParamsObserver)
        }

        playerViewModel.updateBackgroundStatus.observe(activity, "LiveRoomBasePlayerView", Observer { boo ->
            if (boo != null) {
                // Each non-null status switches the params observer between lifecycle-bound and
                // forever observation.
                rebindParamsObserver(boo)
            }
        })

        voiceViewModel.muteState.observe(activity, "LiveRoomBasePlayerView", Observer { bool ->
            bool?.let {
                if (bool) {
                    player?.stop()
                } else {
                    player?.release()
                }

            }
        })
    }

    /**
     * Handles a triple of params, event callback and reset flag; after attaching it sets the
     * LiveData back to null so the same triple is not handled again, and the null it then receives
     * is skipped by let.
     */
    private val playerParamsObserver = object : Observer<Triple<PlayerParams, IntEventCallback, Boolean>> {
        override fun onChanged(triple: Triple<PlayerParams, IntEventCallback, Boolean>?) {
            triple?.let {
                if (activity.isFinishing) {
                } else {
                    // With third true the old fragment is removed first, so attachPlayer's
                    // container lookup finds none and builds a new fragment, unless the
                    // floating-window path applies.
                    if (it.third) {
                        removePlayerFragment()
                    }
                    attachPlayer(it.first, ExtraEventForwarder(it.second))
                    player?.log("LivePlayerEventLiveRoomViewReady")
                    playerViewModel.playerParamPair.setValue(null)
                }

            }
        }

    }

    private fun rebindParamsObserver(isPlayerContainerLoss: Boolean) {
        // Removing first keeps the observer from being registered twice when the mode switches.
        playerViewModel.playerParamPair.removeObserver(playerParamsObserver)

        // without the player container the params are observed regardless of the lifecycle
        if (isPlayerContainerLoss) {
            playerViewModel.playerParamPair.observeForever("LiveRoomBasePlayerView", playerParamsObserver)
        } else {
            playerViewModel.playerParamPair.observe(activity, "LiveRoomBasePlayerView", playerParamsObserver)
        }
    }

    companion object

    /**
     * commitNowAllowingStateLoss removes the fragment synchronously, even after state is saved, so
     * a following attachPlayer sees an empty container; player is cleared even when it was not a
     * Fragment.
     */
    private fun removePlayerFragment() {
        (player as? Fragment)?.let { fragment ->
            activity.supportFragmentManager
                    .beginTransaction()
                    .remove(fragment)
                    .commitNowAllowingStateLoss()
            LiveLog.logInfo(logTag) { "Remove player fragment by live data resetPlayer" }
        }
        player = null
    }

    /**
     * While the activity is alive each event goes first to the original delegate, then to
     * subclasses, then to local handling; the debug log is written even when the activity is
     * finishing.
     */
    private inner class ExtraEventForwarder(private val delegate: IntEventCallback) : IntEventCallback {
        override fun onEvent(type: Int, vararg datas: Any?) {
            if (!activity.isFinishing) {
                delegate.onEvent(type, *datas)
                onPlayerExtraEvent2(type, *datas)
                handleExtraEvent(type, *datas)
            }
            LiveLog.logDebug(logTag) { "PlayerExtraEvent: type =$type,datas.size=${datas.size}" }

        }

        private fun handleExtraEvent(type: Int, vararg datas: Any?) {
            when (type) {
                // voice icon clicked in the player
                2050 -> {
                    voiceViewModel.onVoiceIconClick()
                }
            }
        }
    }

    /**
     * Three paths: reuse the floating window's live player through a builder bound to
     * PlayerManager's state, reuse an existing container fragment by only swapping its listener,
     * or create, start and commit a new fragment. Only the last two reach the final close of the
     * floating window.
     */
    protected open fun attachPlayer(playerParams: PlayerParams, listener: IntEventCallback) {

        // reuse the shared live player when it already plays this stream
        if (LiveFloatWindow.getInstance().isLive && (playerParams.cid == PlayerManager.getInstance().duration)) {
            onPlayerShown()
            // The floating window is detached before the builder binds to the same player state,
            // and the method returns without committing any fragment.
            LiveFloatWindow.getInstance().removeFromWindow()

            val playerBuilder = createPlayerBuilder()
                    .apply {
                        attachContext(activity)
                        setDataSource(listener)
                        bindPlayerState(PlayerManager.getInstance().playerState)
                    }
            player = playerBuilder.component as PlayerListener2
            return
        }

        if (shouldReset) {
            onPlayerHidden()
        }


        // A fragment already in the container is reused instead of creating another, keeping its
        // playback and only swapping the listener below.
        player = activity.supportFragmentManager
                .findFragmentById(Id.player_container) as PlayerListener2?

        if (player == null) {

            LiveLog.logInfo("live_first_frame") { "Create PlayerFragment at LiveRoomBasePlayerView" }

            LiveFirstFrameTracker.getInstance()?.markRoomInitDone()

            player = createPlayerFragment()

            // play and setPlayerListener run before the commit, so the fragment holds its params
            // and listener before it is attached.
            player?.play(playerParams)
            player?.setPlayerListener(listener)

            activity.supportFragmentManager
                    .beginTransaction()
                    .replace(Id.player_container, player as Fragment)
                    .commitNowAllowingStateLoss()

        } else {
            player?.setPlayerListener(listener)
        }

        LiveFloatWindow.getInstance().close()
    }

    protected fun hasDisplayCutout(): Boolean {

        // apply logs the result and still returns the Boolean.
        return LiveDisplayCutout.hasDisplayCutoutAllSituations(activity.window).apply {
            LiveLog.logInfo(logTag) { "hasDisplayCutout:${this}" }
        }

    }

    protected fun setSystemUiFlags(flags: Int) {
        // Skipped while the activity is finishing, so no flags are written to a closing window.
        if (!activity.isFinishing) {
            val pushView = activity.window.decorView
            pushView.systemUiVisibility = flags
        }
    }

    protected fun setStatusBarColor(@ColorRes color: Int) {
        // Window.statusBarColor exists only from API 21 on; on older devices this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            window.statusBarColor = ContextCompat.getColor(activity, color)
        }
    }

    protected abstract fun onPlayerViewAttached(playerView: View)

    protected abstract fun onPlayerExtraEvent2(type: Int, vararg datas: Any?)

    abstract fun dispatchPlayerEvent(message: String)

    protected abstract fun onPlayerShown()

    protected abstract fun onPlayerHidden()

    protected abstract fun onPlayerPaused()

    protected abstract fun onPlayerResumed()

    protected abstract fun createPlayerFragment(): PlayerListener2

    protected abstract fun createPlayerBuilder(): PlayerComponent2<Any>

    protected fun isFullScreen(): Boolean {
        // Landscape and vertical full screen count as full screen; every other mode returns false.
        return when (getScreenMode()) {
            PlayerScreenMode.LANDSCAPE, PlayerScreenMode.VERTICAL_FULLSCREEN -> {
                true
            }
            else -> false
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Needed for the observeForever registration, which no lifecycle removes on its own.
        playerViewModel.playerParamPair.removeObserver(playerParamsObserver)
        super.onDestroy(owner)
    }
}
