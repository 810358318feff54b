/*
 * Switches the player between normal video and an audio-only mode that lays a cover view over the
 * controller container. Event-hub events, media-player callbacks and activity lifecycle callbacks
 * all drive the switch. A boolean in the player params bundle records whether the mode is switched
 * on, while the player itself is asked through invokePlayerOption whether audio-only playback is
 * active, and the two can differ. Most paths therefore update the params flag, the cover view,
 * extra event 10007 and the player command together. The cover layout is created on the first
 * prepare, and buffering, completion and lifecycle callbacks drive its animation only while it is
 * shown.
 */
package tv.danmaku.biliplayer.features.audio

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import app.player.EventHub
import app.player.OverlayController
import app.player.PlayerContext2
import com.bilibili.base.BiliContext
import tv.danmaku.android.log.BLog
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode
import tv.danmaku.biliplayer.basic.context.ParamsBundle
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController.ControlStateProvider
import tv.danmaku.biliplayer.context.controller.DemandVerticalController
import tv.danmaku.biliplayer.context.controller.PlayerControllerView
import tv.danmaku.biliplayer.event.DemandPlayerEvent
import tv.danmaku.biliplayer.event.DemandPlayerEvent.DemandPopupWindows
import tv.danmaku.biliplayer.event.DemandPlayerEvent.DemandPopupWindows.AudioModeCover
import tv.danmaku.biliplayer.features.audio.PlayerAudioCoverLayout.Scale
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper
import tv.danmaku.biliplayer.features.helper.hasActiveVideoView
import tv.danmaku.biliplayer.features.helper.isBackgroundMusicEnabled
import tv.danmaku.biliplayer.features.options.PlayerOptionsPanelHolder
import tv.danmaku.biliplayer.features.report.NeuronsEvents
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * Receives only the event names registered in onAttached, and hands its AudioPlayCallback to
 * controllers so they can query the cover and the mode state.
 */
class AudioPlayerAdapter(playerController: PlayerContext2) : PlayerAdapter(playerController), EventHub.EventListener {

    /**
     * Reads this adapter's live state, so the one instance can be shared by every controller it is
     * handed to.
     */
    private val mAudioPlayCallback = AudioPlayCallback()
    private var mCoverLayout: PlayerAudioCoverLayout? = null
    /**
     * True between the buffering-start and buffering-end info callbacks; a controller change
     * during that window resets the rescaled cover.
     */
    private var mIsBuffering: Boolean = false
    /**
     * Holds the base state captured after each play/pause toggle, or 5 from onCompletion; a toggle
     * to playing while it is 5 is treated as a replay.
     */
    private var mLastPlayState: Int = 0

    /**
     * True only between onActivityStop switching the player to audio-only in the background and
     * the next onActivityStart undoing it, so a mode the user picked is never reverted here.
     */
    private var toggleAudioPlayBySaveData: Boolean = false

    /**
     * Danmaku visibility saved on entering audio mode and restored on leaving it; it stays true if
     * nothing was ever saved.
     */
    private var mLastDanmakuVisibility = true
    /**
     * While true, notifyToolbarButtonVisibility drops every call; a visibility event with a target
     * string clears it only when it carries true.
     */
    private var mAudioButtonBlocked = false
    /**
     * Used only in log lines, to tell which caller set the block.
     */
    private var mAudioButtonBlockTarget = ""

    /**
     * Makes only the first toggle into playing show the toolbar button.
     */
    private var mFirstPlayFlag = true

    /**
     * False before onPrepared creates the layout, as well as while the cover is hidden.
     */
    private val isAudioCoverShow: Boolean
        get() = mCoverLayout?.isCoverShown() == true

    /**
     * Reads the params flag on each access, not the player's actual mode.
     */
    private val audioPlayMode: Boolean
        get() = isAudioPlayModeEnable


    /**
     * An event name left out of this list never reaches onEvent.
     */
    override fun onAttached() {
        super.onAttached()
        registerEvent(
                this,
                "DemandPlayerEventAudioPlaySwitch",
                "DemandPlayerEventDismissAllPopupWindow",
                "DemandPlayerEventSleepWindowDismiss",
                "DemandPlayerEventOnMeterAlertDismiss",
                "DemandPlayerEventIsHigherPopupShown",
                "DemandPlayerEventOnMediaQualityRefreshed",
                "DemandPlayerEventAudioPlayVisibilityState",
                "BasePlayerEventOnVideoUpdate",
                "BasePlayerEventPlayPauseToggle"
        )
    }

    override fun onPrepared(mp: IMediaPlayer?) {
        super.onPrepared(mp)

        // DASH media with no audio tracks disables the option in params and blocks the button, so
        // later visibility events cannot show it.
        if (checkDashVideoNoAudio()) {
            notifyToolbarButtonVisibility(false)
            setPlayOptionButtonState(false)
            mAudioButtonBlockTarget = "block_from_dash_no_audio"
            mAudioButtonBlocked = true
            BLog.d("AudioPlayerAdapter", "toolbar button blocked target : $mAudioButtonBlockTarget")
        } else {
            setPlayOptionButtonState(true)
        }
        // Created once and kept across prepares; the exit click posts switch-off with source 49,
        // which reportModeSwitch reports as a video-playback click.
        if (mCoverLayout == null) {
            mCoverLayout = PlayerAudioCoverLayout()
            mCoverLayout!!.setExitListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    postEvent(
                            "DemandPlayerEventAudioPlaySwitch",
                            false,
                            49
                    )
                }
            })
        }
        // When the params flag is still on at prepare, views and player are realigned: the cover
        // is shown only if hidden, and the command is sent only if the player is not already
        // audio-only.
        if (audioPlayMode) {
            if (!isAudioCoverShow) {
                switchAudioRelatedViewState(true)
            }
            feedExtraEvent(10007, true)
            if (!isAudioModePlaying) {
                sendCommandToPlayer(true)
            }
        } else {
            feedExtraEvent(10007, false)
        }
        // The expanded state follows the player's actual mode rather than the params flag.
        PlayerUgcVideoViewModel.setExpanded(
                activity,
                isAudioModePlaying
        )
    }

    override fun onRelease() {
        // Posted before the base release so that this adapter's own onEvent handler can take the
        // full switch-off path.
        if (isAudioCoverShow || isAudioModePlaying) {
            postEvent("DemandPlayerEventAudioPlaySwitch", false)
        }
        super.onRelease()
    }

    override fun onActivityStart() {
        super.onActivityStart()

        // Undoes only the automatic background switch made in onActivityStop.
        if (toggleAudioPlayBySaveData) {
            BLog.i("AudioPlayerAdapter", "set audio only to false when foreground")
            sendCommandToPlayer(false)
            toggleAudioPlayBySaveData = false
        }
    }

    override fun onActivityResume() {

        // While the cover shows and the player is started, the cover's pause() is called on
        // resume; the cover's method names are used as they stand.
        if (isAudioCoverShow && mPlayerController?.isStartedState == true) {
            mCoverLayout?.pause()
        }
        super.onActivityResume()
    }

    override fun onActivityPause() {
        // The cover animation is stopped only if the player is started, but released whenever the
        // cover is shown.
        if (isAudioCoverShow) {
            if (mPlayerController?.isStartedState == true) {
                mCoverLayout?.stop()
            }
            mCoverLayout?.release()
        }
        super.onActivityPause()
    }

    override fun onActivityStop() {
        super.onActivityStop()

        // keeps playing audio only while the app is in the background
        if (activity != null && BiliContext.topActivity() == activity
                && isBackgroundMusicEnabled()
                && hasActiveVideoView()
                && playerParams?.hasVideo() != true
                && !isAudioModePlaying) {
            // Reached only when this activity is on top, the background setting is on, a video
            // view is active, the params do not report video, and the player is not yet
            // audio-only.
            BLog.i("AudioPlayerAdapter", "set audio only to true when background")
            sendCommandToPlayer(true)
            toggleAudioPlayBySaveData = true
        }
    }

    /**
     * Each controller type gets a fixed cover scale (landscape LARGE, vertical SMALL,
     * PlayerControllerView MIDDLE), and only the landscape and PlayerControllerView types receive
     * the shared callback.
     */
    override fun onMediaControllerChanged(oldController: OverlayController?, newController: OverlayController?) {
        if (newController is DemandLandscapeController) {
            newController.setControlStateProvider(mAudioPlayCallback)
            if (audioPlayMode && mCoverLayout != null) {
                mCoverLayout!!.setScale(Scale.LARGE)
                if (mIsBuffering) {
                    mCoverLayout!!.reset()
                }
            }
        } else if (newController is DemandVerticalController) {
            if (audioPlayMode && mCoverLayout != null) {
                mCoverLayout!!.setScale(Scale.SMALL)
                if (mIsBuffering) {
                    mCoverLayout!!.reset()
                }
            }
        } else if (newController is PlayerControllerView) {
            newController.setAdStateProvider(mAudioPlayCallback)
            if (audioPlayMode && mCoverLayout != null) {
                mCoverLayout!!.setScale(Scale.MIDDLE)
                if (mIsBuffering) {
                    mCoverLayout!!.reset()
                }
            }
        }
    }

    /**
     * Malformed arguments, such as a missing or wrongly typed first value, make each branch do
     * nothing.
     */
    override fun onEvent(event: String, vararg args: Any) {
        if (event == "DemandPlayerEventAudioPlaySwitch") {
            if (args.isNotEmpty() && args[0] is Boolean) {
                val enable = args[0] as Boolean
                // Order on switch: params flag, expanded state, views, extra event 10007, player
                // command, then the report if a source code is given.
                updatePlayerParam(enable)
                PlayerUgcVideoViewModel.setExpanded(
                        activity,
                        enable
                )
                switchAudioRelatedViewState(enable)
                feedExtraEvent(10007, enable)
                sendCommandToPlayer(enable)
                // The second argument is the source code; without it nothing is reported.
                if (args.size > 1 && args[1] is Int) {
                    reportModeSwitch(enable, args[1] as Int)
                }

                if (!enable && PlayerAdapterHelper.isCurrentFourK(this)) {
                    // dialog offering to reset the playback speed to 1.0f
                    val playerParamsBundle = ParamsBundle.fromParams(playerParams)
                    // If no speed is stored, this falls back to the third entry of speedValues;
                    // the confirm listener posts a 1.0f speed request, and the other listener
                    // passed is null.
                    val speed = playerParamsBundle.getValue(
                            "bundle_key_playback_speed",
                            PlayerOptionsPanelHolder.speedValues[2]
                    )

                    PlayerAdapterHelper.showSpeedFourKDialogWithCallbacks(
                            this,
                            speed,
                            null,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    postEvent("DemandPlayerEventRequestPlaybackSpeed", 1.0f)
                                }
                            }
                    )
                }
            }
        } else if (event == "DemandPlayerEventDismissAllPopupWindow") {
            // A popup ranked at or above the cover (other than the cover itself) hides only the
            // cover and the button, leaving the flag and the player in audio mode so a later
            // dismiss can restore them. With no popup argument, audio mode is left fully.
            if (args.isNotEmpty() && args[0] is DemandPopupWindows) {
                if (AudioModeCover != args[0] && (args[0] as DemandPopupWindows).priority >= AudioModeCover.priority) {
                    if (isAudioCoverShow) {
                        switchAudioRelatedViewState(false)
                    }
                    notifyToolbarButtonVisibility(false)
                }
            } else {
                if (isAudioCoverShow) {
                    switchAudioRelatedViewState(false)
                }
                updatePlayerParam(false)
                feedExtraEvent(10007, false)
                sendCommandToPlayer(false)
            }
        } else if (event == "DemandPlayerEventSleepWindowDismiss" || event == "DemandPlayerEventOnMeterAlertDismiss") {
            // After a sleep or meter window closes, the button returns. A still-shown higher popup
            // switches the views and player off but keeps the flag; otherwise the cover and
            // audio-only playback come back.
            if (audioPlayMode) {
                notifyToolbarButtonVisibility(true)
                if (hasHigherPopupShown()) {
                    switchAudioRelatedViewState(false)
                    feedExtraEvent(10007, false)
                    sendCommandToPlayer(false)
                } else if (audioPlayMode) {
                    if (!isAudioCoverShow) {
                        switchAudioRelatedViewState(true)
                    }
                    feedExtraEvent(10007, true)
                    sendCommandToPlayer(true)
                }
            }
        } else if (event == "DemandPlayerEventIsHigherPopupShown") {
            // Answers only while the cover is shown, adding true when the queried popup ranks
            // below the cover. For the query from hasHigherPopupShown, which passes AudioModeCover
            // itself, this adds false because the priorities are equal.
            if (isAudioCoverShow && args.size > 1 && args[0] is DemandPopupWindows && args[1] is DemandPlayerEvent.PopupQueryResult<*>) {
                val result = args[1] as DemandPlayerEvent.PopupQueryResult<Boolean>?
                val popup = args[0] as DemandPopupWindows
                result?.items?.add(popup.priority < AudioModeCover.priority)
            }
        } else if (event == "DemandPlayerEventOnMediaQualityRefreshed") {
            // A quality refresh in audio mode hides the controller icons again.
            if (audioPlayMode) {
                switchControllerIconVisibility(false)
            }
        } else if (event == "DemandPlayerEventAudioPlayVisibilityState") {
            if (args.isNotEmpty() && args[0] is Boolean) {
                // Hide requests always apply, but show requests are ignored while a higher popup
                // is up; a target string also updates the block flag before notifying.
                if (!hasHigherPopupShown() || !(args[0] as Boolean)) {
                    if (args.size > 1 && args[1] is String) {
                        mAudioButtonBlockTarget = args[1] as String
                        BLog.d("AudioPlayerAdapter", "toolbar button blocked target : $mAudioButtonBlockTarget")
                        mAudioButtonBlocked = !(args[0] as Boolean)
                        notifyToolbarButtonVisibility(args[0] as Boolean)
                    } else {
                        notifyToolbarButtonVisibility(args[0] as Boolean)
                    }
                }
            }
        } else if (event == "BasePlayerEventOnVideoUpdate") {
            // A new video clears only the flag and extra event 10007; the cover and the player
            // command are left untouched here.
            updatePlayerParam(false)
            feedExtraEvent(10007, false)
        } else if (event == "BasePlayerEventPlayPauseToggle") {
            if (args.isNotEmpty() && args[0] is Boolean) {
                val isPlaying = args[0] as Boolean
                if (isPlaying && mFirstPlayFlag) {
                    mFirstPlayFlag = false
                    notifyToolbarButtonVisibility(true)
                }
                // 5: playback completed
                if (mLastPlayState == 5 && isPlaying) {
                    // On replay after completion, the cover and extra event return if the flag is
                    // on, and the button is shown either way.
                    if (isAudioPlayModeEnable) {
                        if (!isAudioCoverShow) {
                            switchAudioRelatedViewState(true)
                        }
                        feedExtraEvent(10007, true)
                    }
                    notifyToolbarButtonVisibility(true)
                } else if (isAudioPlayModeEnable && isAudioCoverShow) {
                    if (isPlaying) {
                        mCoverLayout?.resume()
                    } else {
                        mCoverLayout?.start()
                    }
                }
            }
            // Stored for every event of this name, even when the arguments are malformed.
            mLastPlayState = state
        }
    }

    override fun onCompletion(mp: IMediaPlayer?) {
        // Makes the next toggle to playing take the replay branch in onEvent.
        mLastPlayState = 5
        super.onCompletion(mp)

        if (audioPlayMode && isAudioCoverShow) {
            mCoverLayout?.release()
            mCoverLayout?.resume()
        }
    }


    /**
     * The cover reacts to buffering only while shown, but the buffering flag is tracked
     * regardless, for later controller changes.
     */
    override fun onInfo(mp: IMediaPlayer, what: Int, extra: Int, bundle: Bundle?): Boolean {
        with(what) {
            when (this) {
                IMediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                    mIsBuffering = true
                    if (isAudioCoverShow) {
                        mCoverLayout?.start()
                        mCoverLayout?.reset()
                    }
                }
                IMediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                    mIsBuffering = false
                    if (isAudioCoverShow) {
                        mCoverLayout?.resume()
                        mCoverLayout?.release()
                    }
                }
            }
        }
        // The return value always comes from the base adapter.
        return super.onInfo(mp, what, extra, bundle)
    }

    /**
     * Does nothing if the activity, container, cover or controller is missing, including before
     * the first onPrepared.
     */
    private fun switchAudioRelatedViewState(enable: Boolean) {
        val activity = activity
        val controllerContainer = controllerContainer
        if (activity == null || controllerContainer == null || mCoverLayout == null || mPlayerController == null) {
            return
        }

        if (enable) {
            // Saved only if the player is not yet audio-only, so a repeated enable does not
            // overwrite the saved value with the false the first enable set.
            if (!isAudioModePlaying) {
                mLastDanmakuVisibility = isDanmakuShowing
            }
            toggleDanmakuVisibility(false)
        } else {
            toggleDanmakuVisibility(mLastDanmakuVisibility)
        }
        switchControllerIconVisibility(!enable)
        if (enable) {
            val playerParamsBundle = ParamsBundle.fromParams(playerParams)
            // The cover source comes from params, with an empty default.
            val srcCover = playerParamsBundle.getValue("bundle_key_player_params_cover", "") as String
            mCoverLayout?.show(controllerContainer, srcCover)

            startRotateAnimationDelay()
            // For example, LANDSCAPE gives LARGE, VERTICAL_FULLSCREEN gives MIDDLE, and any other
            // mode stays SMALL.
            var scale: Scale = Scale.SMALL
            val mode = currentScreenMode
            if (PlayerScreenMode.LANDSCAPE == mode) {
                scale = Scale.LARGE
            } else if (PlayerScreenMode.VERTICAL_FULLSCREEN == mode) {
                scale = Scale.MIDDLE
            }
            mCoverLayout?.setScale(scale)
        } else {
            mCoverLayout?.hide(controllerContainer)
        }
    }

    private fun switchControllerIconVisibility(show: Boolean) {
        mediaController
        if (show) {
            val holder = playerParamsHolder
            if (holder != null && !holder.valid) {
            }
        }
    }

    private fun toggleDanmakuVisibility(visible: Boolean) {
        // Tagged with "audio_play_mode" as the requester of the visibility change.
        postEvent("BasePlayerEventToggleDanmakuVisibility", "audio_play_mode", visible)
    }

    private fun notifyToolbarButtonVisibility(visible: Boolean) {
        // Returning here means a hidden button cannot be reshown while the block flag is set.
        if (mAudioButtonBlocked) {
            BLog.d("AudioPlayerAdapter", "button visibility change blocked, target : $mAudioButtonBlockTarget")
            return
        }
        feedExtraEvent(10009, visible)
    }

    /**
     * Returns true only for a DASH resource whose audio list is null or empty; for example, zero
     * audios gives true, and non-DASH or absent params give false.
     */
    private fun checkDashVideoNoAudio(): Boolean {
        val holder = playerParamsHolder
        val videoParams = holder?.params?.videoParams
        if (videoParams?.hasDashResource() == true) {
            val dashResource = videoParams.mediaResource?.dashResource
            return dashResource != null && (dashResource.audios == null || dashResource.audios.size == 0)
        }
        return false
    }

    private fun startRotateAnimationDelay() {
        // After 300 ms, the callback rechecks that the player is started and the cover is still
        // shown, so a cover hidden meanwhile is left alone.
        postDelay(object : Runnable {
            override fun run() {
                if (mPlayerController?.isStartedState == true && isAudioCoverShow) {
                    mCoverLayout?.pause()
                }
            }
        }, 300)
    }

    private fun sendCommandToPlayer(audioPlayMode: Boolean) {
        // Does nothing silently when there is no controller.
        if (mPlayerController != null) {
            mPlayerController!!.invokePlayerOption(
                    "SwitchAudioPlay",
                    java.lang.Boolean.valueOf(audioPlayMode)
            )
        }
    }

    private val isAudioModePlaying: Boolean
        get() {
            if (mPlayerController != null) {
                val `object` =
                        mPlayerController!!.invokePlayerOption("IsAudioPlayMode")
                if (`object` is Boolean) {
                    return `object`
                }
            }
            return false
        }

    private fun updatePlayerParam(enable: Boolean) {
        // Writes the flag that isAudioPlayModeEnable reads back.
        val playerParamsBundle = ParamsBundle.fromParams(playerParams)
        playerParamsBundle.putSerializable(
                "bundle_key_player_params_controller_audio_play_switch",
                enable
        )
    }

    private fun setPlayOptionButtonState(enable: Boolean) {
        // A separate key from the switch flag, controlling whether the option itself is offered.
        val playerParamsBundle = ParamsBundle.fromParams(playerParams)
        playerParamsBundle.putSerializable(
                "bundle_key_player_params_controller_enable_audio_play",
                enable
        )
    }

    private val isAudioPlayModeEnable: Boolean
        get() {
            val playerParamsBundle = ParamsBundle.fromParams(playerParams)
            val enable = playerParamsBundle.getValue(
                    "bundle_key_player_params_controller_audio_play_switch",
                    false
            ) as Boolean
            return enable
        }

    /**
     * Sees only answers that listeners add to result during the postEvent call, because items is
     * read right after it returns.
     */
    private fun hasHigherPopupShown(): Boolean {
        val result = DemandPlayerEvent.PopupQueryResult<Boolean>()
        postEvent(
                "DemandPlayerEventIsHigherPopupShown",
                AudioModeCover,
                result
        )
        return result.items.contains(true)
    }

    private val isDanmakuShowing: Boolean
        get() = if (mPlayerController != null && mPlayerController!!.isDanmakuShowing) true else false

    /**
     * isPlayingAd reports whether the cover is shown, and isInteracting reports the params flag.
     */
    private inner class AudioPlayCallback : ControlStateProvider {
        override fun isPlayingAd(): Boolean {
            return isAudioCoverShow
        }

        override fun isInteracting(): Boolean {
            return audioPlayMode
        }
    }

    /**
     * Sources 33, 17 and 49 are recognised, and any other source reports nothing. modeStr is "1"
     * when switching on and "2" when off. For source 49, play_status is "2" in landscape or
     * vertical fullscreen and "1" otherwise.
     */
    private fun reportModeSwitch(modeEnable: Boolean, from: Int) {
        val mode = currentScreenMode
        val modeStr = (if (modeEnable) "1" else "2")
        var function = ""

        if (33 == from) {
            function = "player.ugc-video-detail.full-screen-more.audio-playback.click"
            postEvent(
                    "BasePlayerEventNeuronsReportEvent",
                    NeuronsEvents.NeuronsEvent("player.player.full-more.audio.player", "switch", modeStr)
            )
        } else if (17 == from) {
            function = "player.ugc-video-detail.half-screen.audio-playback.click"
            postEvent(
                    "BasePlayerEventNeuronsReportEvent",
                    NeuronsEvents.NeuronsEvent("player.player.audio.half.player", "switch", modeStr)
            )
        } else if (49 == from) {
            if (mode == PlayerScreenMode.LANDSCAPE || mode == PlayerScreenMode.VERTICAL_FULLSCREEN) {
                function = "player.ugc-video-detail.full-screen-screen.video-playback.click"
                postEvent(
                        "BasePlayerEventNeuronsReportEvent",
                        NeuronsEvents.NeuronsEvent("player.player.video-playback.0.player", "play_status", "2")
                )
            } else {
                function = "player.ugc-video-detail.half-screen.video-playback.click"
                postEvent(
                        "BasePlayerEventNeuronsReportEvent",
                        NeuronsEvents.NeuronsEvent("player.player.video-playback.0.player", "play_status", "1")
                )
            }
        }

        // Each recognised source therefore sends two events, for example source 17 with enable
        // true sends the half-screen event and then its function event, both with "1".
        if (function.isNotEmpty()) {
            postEvent(
                    "BasePlayerEventNeuronsReportEvent",
                    NeuronsEvents.NeuronsEvent(function, "switch", modeStr)
            )
        }
    }
}
