/*
 * Gates playback of a video behind a pay layout, based on the video info that
 * PlayerUgcVideoViewModel holds for the activity. The player's prepare, completion and screen-mode
 * callbacks and four hub events all lead into showPayLayout, which either hides the layout or
 * stops playback and shows it. When the info is not visible but muted, preview mode applies:
 * prepare sets a fake duration, a seek past it counts as completion, and a badge toast offers the
 * pay action. Layout and toast clicks store a position in the info's volume field and call
 * setChargeEvent; the observer registered in onActivityCreate re-runs showPayLayout.
 * seekToPayPosition later seeks to that stored position once and clears it.
 */
package tv.danmaku.biliplayer.features.pay

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import app.player.EventHub
import app.player.PlayerContext2
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode
import tv.danmaku.biliplayer.basic.context.VideoViewParams
import tv.danmaku.biliplayer.event.DemandPlayerEvent
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper
import tv.danmaku.biliplayer.features.toast2.PlayerToast
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideo.ViewState
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel
import tv.danmaku.ijk.media.player.IMediaPlayer

class PlayerUgcPayAdapter(playerController: PlayerContext2) : PlayerAdapter(playerController), EventHub.EventListener {
    /**
     * Any value above 0 makes showPayLayout show the layout even in preview, and show it with a
     * false flag.
     */
    private var pageIndex = 0
    private var playerToast: PlayerToast? = null
    /**
     * Lets a finished preview pass the show check in showPayLayout; the replay click clears it.
     */
    private var triggerCompleteMethod = false
    /**
     * Created lazily by initPayLayout; set to null on a screen-mode change so it is rebuilt for
     * the new mode.
     */
    private var ugcPayLayout: PlayerUgcPayLayout? = null

    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)
        // Every charge-event change re-runs the pay check; the Boolean value itself is ignored.
        PlayerUgcVideoViewModel.observeChargeEvent(this.activity, object : Observer<Boolean> {
            override fun onChanged(state: Boolean?) {
                showPayLayout()
            }
        })
    }

    override fun onAttached() {
        super.onAttached()
        // onEvent branches on exactly these four names.
        registerEvent(this, "BasePlayerEventPlayingPageChanged", "DemandPlayerEventIsHigherPopupShown", "DemandPlayerEventMediaProgressSeeking", "DemandPlayerEventFirstStartAfterPrepared")
    }

    /**
     * Only hides a showing layout; it is not removed from the root view and the toast is left
     * alone.
     */
    override fun onRelease() {
        if (this.ugcPayLayout?.isShowing() == true) {
            this.ugcPayLayout?.hide()
        }
    }

    override fun onPrepared(mp: IMediaPlayer?) {
        super.onPrepared(mp)
        // Later pages go straight to the pay check, while the first page sets up preview timing
        // and resumes at any stored position.
        if (PlayerAdapterHelper.getPageIndex(this) > 0) {
            pageIndex = PlayerAdapterHelper.getPageIndex(this)
            showPayLayout()
        } else {
            makeFakeDuration()
            seekToPayPosition()
        }
    }

    override fun onPlayerScreenModeChanged(oldMode: PlayerScreenMode?, newMode: PlayerScreenMode?) {
        super.onPlayerScreenModeChanged(oldMode, newMode)
        // The layout was built for the old screen mode, so it is hidden, detached and dropped, and
        // showPayLayout builds a new one with the current mode.
        if (this.ugcPayLayout?.isShowing() == true) {
            this.ugcPayLayout?.hide()
            val rootView = getRootView()
            if (rootView == null || rootView.indexOfChild(this.ugcPayLayout as View?) != -1) {
                val rootView2 = getRootView()
                rootView2?.removeView(this.ugcPayLayout as View?)
            }
            this.ugcPayLayout = null
            showPayLayout()
        }
    }

    override fun onCompletion(mp: IMediaPlayer?) {
        // The flag is set before showPayLayout so a completed preview passes its show check.
        triggerCompleteMethod = true
        showPayLayout()
        super.onCompletion(mp)
    }

    /**
     * For a popup priority query while the layout is showing, the handler adds true when the
     * asking popup's priority is below Pay_Ugc's.
     */
    override fun onEvent(event: String?, vararg datas: Any?) {
        if (event == "BasePlayerEventPlayingPageChanged") {
            // The page index is the second argument; if it is missing or not an Int, the old index
            // is kept but the layout is still re-checked.
            if (datas.size >= 2 && datas[1] is Int) {
                pageIndex = datas[1] as Int
            }
            showPayLayout()
        } else if (event == "DemandPlayerEventFirstStartAfterPrepared") {
            showPlayerToast()
        } else if (event == "DemandPlayerEventMediaProgressSeeking") {
            // In preview, a seek to or past the fake duration, such as position 360000 with
            // duration 360000, is reported as seeked and handled as completion, so the pay layout
            // appears.
            if (isPreviewEnable() && datas.isNotEmpty() && datas[0] is Int) {
                val position = datas[0] as Int
                val params = playerParams
                // A zero duration is skipped, so a seek to position 0 is not read as reaching the
                // end.
                if (params != null && params.playerDuration != 0L && position >= params.playerDuration) {
                    postEvent("DemandPlayerEventMediaProgressSeeked")
                    onCompletion(null)
                }
            }
        } else if (event == "DemandPlayerEventIsHigherPopupShown" && this.ugcPayLayout?.isShowing() == true && datas.size > 1 && datas[0] is DemandPlayerEvent.DemandPopupWindows && datas[1] is DemandPlayerEvent.PopupQueryResult<*>) {
            (datas[1] as DemandPlayerEvent.PopupQueryResult<Boolean>).items.add((datas[0] as DemandPlayerEvent.DemandPopupWindows).priority < DemandPlayerEvent.DemandPopupWindows.Pay_Ugc.priority)
        }
    }

    /**
     * Builds the layout for the current screen mode with the caption text and link, then adds it
     * to the root view with both sizes -1, which is MATCH_PARENT.
     */
    private fun initPayLayout() {
        if (context != null) {
            val playerUgcVideoInfo = PlayerUgcVideoViewModel.getVideoInfo(activity)
            this.ugcPayLayout = PlayerUgcPayLayout.create(context!!, controllerContainer, currentScreenMode)
                    .setTitle(playerUgcVideoInfo?.caption?.text)
                    .setTip(playerUgcVideoInfo?.caption?.link)
                    .setClickListener(object : PlayerUgcPayLayout.ClickListener {
                        override fun onBackClick() {
                            postEvent("BasePlayerEventRequestPortraitPlaying")
                        }

                        // Pay button: stores the full duration as the position, then calls
                        // setChargeEvent with false, which triggers the observer set in
                        // onActivityCreate.
                        override fun onButtonClick() {
                            if (activity != null) {
                                postEvent("BasePlayerEventRequestPortraitPlaying")
                                val playerParams = playerParams
                                if (playerParams != null) {
                                    val videoInfo = PlayerUgcVideoViewModel.getVideoInfo(activity)
                                    videoInfo?.volume = playerParams.playerDuration.toInt()
                                }
                                PlayerUgcVideoViewModel.setChargeEvent(activity, false)
                            }
                        }

                        override fun onTipClick() {
                        }

                        // Clearing the completion flag before re-resolving keeps the next
                        // showPayLayout from forcing the layout on the replayed preview.
                        override fun onReplayClick() {
                            triggerCompleteMethod = false
                            postEvent("BasePlayerEventToggleDanmakuVisibility", java.lang.Boolean.valueOf(true))
                            dismissLayoutAndToast()
                            executeResolverTask(context, null)
                        }
                    })
            // Kept hidden until showPayLayout decides to show it.
            this.ugcPayLayout?.hide()
            val rootView = rootView
            val view = this.ugcPayLayout
            rootView.addView(view as View?, -1, -1)
        }
    }

    /**
     * With no info, or visible info, an existing layout is hidden and danmaku is restored.
     * Otherwise the layout is shown unless this is a muted preview on the first page that has not
     * completed. For example, muted, not completed and page 0 changes nothing, while the same at
     * page 2 shows the layout with show(false).
     */
    private fun showPayLayout() {
        if (activity != null) {
            // Runs on every call, before either branch, so preview parameters already carry
            // completionMode 1.
            setCompletionAction()
            val videoInfo = PlayerUgcVideoViewModel.getVideoInfo(activity)
            if (videoInfo == null || videoInfo.visible) {
                if (this.ugcPayLayout != null) {
                    val ugcPayLayout = this.ugcPayLayout
                    if (ugcPayLayout != null) {
                        ugcPayLayout.hide()
                    }
                    postEvent("BasePlayerEventToggleDanmakuVisibility", true)
                }
            } else if (!videoInfo.muted || triggerCompleteMethod || pageIndex > 0) {
                if (ugcPayLayout == null) {
                    initPayLayout()
                }
                // Playback, buffering and controls are stopped or hidden, and other popups are
                // dismissed, so the pay layout stands alone.
                stopPlayback()
                hideBufferingView()
                hideMediaControllers()
                postEvent("BasePlayerEventToggleDanmakuVisibility", false)
                postEvent("DemandPlayerEventDismissAllPopupWindow", DemandPlayerEvent.DemandPopupWindows.Pay_Ugc)
                dimmissToast()
                // The flag is true only when a first-page preview reaches here, which means
                // through the completion flag.
                ugcPayLayout?.show(videoInfo.muted && pageIndex == 0)
            }
        }
    }

    /**
     * Shows the badge toast at most once while playerToast is set; dimmissToast clears it so a new
     * toast can be made later.
     */
    private fun showPlayerToast() {
        if (isPreviewEnable() && playerToast == null) {
            val videoInfo = PlayerUgcVideoViewModel.getVideoInfo(activity)
            if (videoInfo != null && !videoInfo.badge?.label.isNullOrEmpty()
                    && !videoInfo.badge?.color.isNullOrEmpty()) {
                playerToast = PlayerToastFactory.createPayActionToast(videoInfo.badge?.label, videoInfo.badge?.color, object : PlayerToast.ToastActionListener {
                    // Pauses and stores the current position so seekToPayPosition can resume
                    // there, then calls setChargeEvent with true.
                    override fun onAction(clickId: Int) {
                        if (activity != null) {
                            pause()
                            postEvent("BasePlayerEventRequestPortraitPlaying")
                            val videoInfo = PlayerUgcVideoViewModel.getVideoInfo(activity)
                            videoInfo?.volume = currentPosition
                            PlayerUgcVideoViewModel.setChargeEvent(activity, true)
                        }
                    }

                    override fun onDismiss() {
                    }
                })
                PlayerToastFactory.postShow(this, playerToast)
            }
        }
    }

    private fun dismissLayoutAndToast() {
        if (this.ugcPayLayout != null) {
            val ugcPayLayout = this.ugcPayLayout
            if (ugcPayLayout != null) {
                ugcPayLayout.hide()
            }
        }
        dimmissToast()
    }

    private fun dimmissToast() {
        if (playerToast != null) {
            PlayerToastFactory.postDismiss(this, playerToast)
            playerToast = null
        }
    }

    /**
     * In preview, sets completionMode to 1 on the video parameters; a null at any step leaves them
     * unchanged.
     */
    private fun setCompletionAction() {
        if (activity != null && playerParams != null && isPreviewEnable()) {
            val playerParams = playerParams
            var videoParams: VideoViewParams? = null
            if (playerParams != null) {
                videoParams = playerParams.videoParams
            }
            if (videoParams != null) {
                videoParams.completionMode = 1
            }
        }
    }

    /**
     * In preview, sets the controller's duration to the play index's timeLength, which the seeking
     * check in onEvent compares against.
     */
    private fun makeFakeDuration() {
        if (isPreviewEnable()) {
            val playerParams = playerParams
            if (playerParams != null) {
                val videoParams = playerParams.videoParams
                if (videoParams != null) {
                    val mediaResource = videoParams.mediaResource
                    if (mediaResource != null) {
                        val playIndex = mediaResource.playIndex
                        if (playIndex != null) {
                            mPlayerController.setFakeDuration(playIndex.timeLength.toInt())
                        }
                    }
                }
            }
        }
    }

    /**
     * Preview means the info exists, is not visible and is muted.
     */
    private fun isPreviewEnable(): Boolean {
        val videoInfo = PlayerUgcVideoViewModel.getVideoInfo(activity)
        return videoInfo != null && !videoInfo.visible && videoInfo.muted
    }

    /**
     * Runs on first-page prepare. When the info is visible and muted with a stored position above
     * 0, it seeks there once and resets the position to 0, so a later prepare does not seek again.
     */
    private fun seekToPayPosition() {
        val videoInfo = PlayerUgcVideoViewModel.getVideoInfo(activity)
        if (videoInfo != null && videoInfo.visible && videoInfo.muted && videoInfo.volume > 0) {
            postEvent("PlayerMethodsSeek", Integer.valueOf(videoInfo.volume))
            videoInfo.volume = 0
        }
    }
}
