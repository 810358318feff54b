/*
 * Routes live-room player events to the current media controller and the player view. start
 * registers this worker as a prepared listener and subscribes one listener to a fixed list of
 * event names; its when-block type-checks the first argument or two and passes them to small
 * helpers. Several handlers also write the value into paramsBundle and a field, so
 * applyRestoredState can replay the online count, follow status, rank, pk id and audio-only
 * overlay onto a newly swapped controller. onPrepared reports audio-only streams through event
 * code 553, and the audio-only event shows an overlay whose button clears that state again.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.normal

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Parcelable
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import app.player.BitmapUtils
import app.player.EventDispatcher
import player.LiveRoomHorizontalMediaController
import app.player.LiveRoomVerticalMediaController
import app.player.MediaController
import player.ResourceIds
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.playercore.videoview.TextureRenderView
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomBanner
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomRankInfo
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.BasePlayerWorker
import app.player.ScreenUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.opensource.svgaplayer.SVGAImageView
import kotlin.Triple
import tv.danmaku.android.log.BLog
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * Most helpers act only on LiveRoomHorizontalMediaController, some also on
 * LiveRoomVerticalMediaController, and any other controller type, or null, is silently skipped.
 */
class LiveRoomPlayerEventHandler : BasePlayerWorker(), IMediaPlayer.OnPreparedListener {

    /**
     * Last values received from events; applyRestoredState replays them onto a replacement
     * controller, and audioOnly is also cleared by the overlay's recover button.
     */
    private var onlineNumber: String? = null
    private var roomRankInfo: NorraRiaRoomRankInfo? = null
    private var followed = false
    private var pkAttentionId: String? = null
    private var audioOnly = false

    override fun start() {
        // If playerCore is still null here, no prepared listener is added, so onPrepared never
        // runs and audio-only detection never fires.
        playerCore?.addOnPreparedListener(this) // set preparedListener
        // The listener only receives the names passed after it, so a new case in this when also
        // needs its name added to that list or it never fires.
        subscribeEvents(object : EventDispatcher.EventListener {
            override fun onEvent(event: String?, args: Array<out Any>) {
                when (event) {
                    "LiveRoomPlayerEventLOLCountDownInputBanner" -> try {
                        // Exceptions from the cast or the controller call are logged here instead
                        // of escaping to the dispatcher.
                        if (args.isNotEmpty()) {
                            if (args[0] is String) {
                                setTipText(playerController, args[0] as String)
                            }
                        }
                    } catch (e: Exception) {
                        BLog.e(e.message)
                    }

                    "LivePlayerEventLiveRoomFollowTips" -> refreshMediaView(playerController)

                    "LivePlayerEventLiveRoomUpdateOnlineNumber" -> if (args.isNotEmpty()) {
                        if (args[0] is String) {
                            // Kept both in the field and in the bundle; applyRestoredState later
                            // reads the bundle copy back, so both must be written.
                            onlineNumber = args[0] as String
                            paramsBundle?.setSerializable("bundle_key_player_params_live_online_number", onlineNumber)
                            setOnlineNumber(playerController, onlineNumber!!)
                        }
                    }

                    "LivePlayerEventLiveShowMediaController" -> if (args.isNotEmpty()) {
                        (args[0] as? Boolean)?.let { showPermanent ->
                            if (showPermanent) {
                                // true keeps the controller shown with no timeout; false shows it
                                // and hides it again after hideDelay, 6000 ms.
                                playerController?.show()
                            } else {
                                playerController?.showWithTimeout(hideDelay)
                            }
                        }

                    }

                    "LivePlayerEventReceiveSilverCountDown" ->
                        if (args.isNotEmpty()) {
                            // Only a boxed Long matches, so an Int argument such as 30 is ignored
                            // and no bundle value or refresh happens.
                            if (args[0] is Long) {
                                paramsBundle?.setSerializable("bundle_key_player_params_live_awards_left_time", args[0] as Long)
                                paramsBundle?.setSerializable("bundle_key_player_params_live_is_awards_finished", false)
                                // The bundle values are written before the refresh call, so
                                // anything reading them during the refresh sees the new countdown.
                                resetController(playerController)
                            }
                        }

                    "LivePlayerEventReceiveSilverFinished" -> {
                        // Mirror of the countdown case: left time goes to 0L and the finished flag
                        // to true before the refresh.
                        paramsBundle?.setSerializable("bundle_key_player_params_live_awards_left_time", 0L)
                        paramsBundle?.setSerializable("bundle_key_player_params_live_is_awards_finished", true)
                        resetController(playerController)
                    }

                    "LiveRoomPlayerEventRefreshPlayer" -> dispatchPlaybackStop()

                    "LivePlayerEventToggleGiftVisibility" -> if (args.isNotEmpty()) {
                        (args[0] as? Boolean)?.let {
                            // The flag is stored in the bundle even when the controller is neither
                            // live-room type.
                            setGiftMagicOpen(playerController, it)
                        }
                    }

                    "LivePlayerEventReceiveRoomBoxActivityId" ->
                        if (args.isNotEmpty()) {
                            if (args[0] is Int) {
                                // Only an Int activity id is accepted; it is written first, then
                                // the controller refresh is requested.
                                paramsBundle?.setSerializable("bundle_key_player_params_live_box_activity_id", args[0] as Int)
                                resetController(playerController)
                            }
                        }

                    "LiveRoomPlayerEventRefreshInputBanner" ->
                        try {
                            if (args.isNotEmpty()) {
                                // Because of erasure only List itself is checked, not the element
                                // type; the unchecked cast passes whatever the list holds on to
                                // the horizontal controller.
                                if (args[0] is List<*>) {
                                    setInputBanners(playerController, args[0] as List<NorraRiaRoomBanner.BannerItem>)
                                }
                            }
                        } catch (e: Exception) {
                            BLog.e(e.message)
                        }

                    "LiveRoomPlayerEventLOLInputBannerUpdate" ->
                        try {
                            if (args.isNotEmpty()) {
                                if (args[0] is NorraRiaRoomBanner) {
                                    setBanner(playerController, args[0] as NorraRiaRoomBanner)
                                }
                            }
                        } catch (e: Exception) {
                            BLog.e(e.message)
                        }

                    "LivePlayerEventLiveRoomShowSpGuaranteeBg" -> if (args.isNotEmpty()) {
                        if (args[0] is Boolean) {
                            updateSpGuaranteeView(args[0] as Boolean)
                        }
                    }

                    "LivePlayerEventLiveRoomSnapShot" -> {
                        // In audio-only mode the visible overlay is captured; otherwise the video
                        // frame is composed with the danmaku layer found in the inflated root
                        // view.
                        if (audioOnly) {
                            sendScreenshotEvent(screenMode)
                        } else {
                            val view: View? = playerView?.inflateRootView(null)
                            snapshotDanmaku(view, screenMode)
                        }
                    }

                    "LivePlayerEventLiveRoomUpdateAttention" -> if (args.isNotEmpty()) {
                        if (args[0] is Boolean) {
                            // Stored in the field and the bundle so setFollowed can be replayed
                            // when the controller changes.
                            followed = args[0] as Boolean
                            paramsBundle?.setSerializable("bundle_key_player_params_live_is_followed", followed)
                            setFollowed(playerController, followed)
                        }
                    }

                    "LivePlayerEventLiveUpdateOperationRank" ->
                        if (args.isNotEmpty()) {
                            if (args[0] is NorraRiaRoomRankInfo) {
                                roomRankInfo = args[0] as NorraRiaRoomRankInfo
                                // Rank info goes into the bundle as a Parcelable, and
                                // applyRestoredState reads it back from there rather than from the
                                // field.
                                paramsBundle?.setParcelable("bundle_key_player_params_live_room_rank", roomRankInfo as Parcelable?)
                                setControllerRankInfo(playerController, roomRankInfo!!)
                            }
                        }

                    "LivePlayerEventLiveUpdateRoomPkAttention" ->
                        if (args.size > 1) {
                            // Needs both a String id and a Boolean; the pk flag only goes to the
                            // bundle, while just the id reaches the controller.
                            if (args[0] is String && args[1] is Boolean) {
                                pkAttentionId = args[0] as String
                                val isPkRoom = args[1] as Boolean
                                paramsBundle?.setSerializable("bundle_key_player_params_live_is_pk_room", isPkRoom)
                                setControllerPkId(playerController, pkAttentionId!!)
                            }
                        }

                    "LiveRoomPlayerEventRefreshVoiceBanner" -> if (args.isNotEmpty()) {
                        // Like the list case, only Triple is checked at runtime, and the cast
                        // trusts the component types.
                        if (args[0] is Triple<*, *, *>) {
                            setVoiceBanner(playerController, args[0] as Triple<Boolean, String?, Int?>)
                        }
                    }

                    "LivePlayerEventLiveHideMediaController" -> playerController?.hide()

                    "LiveRoomPlayerEventShowGiftAnimation" -> if (args.isNotEmpty()) {
                        if (args[0] is String) {
                            setGiftAnimation(playerController, args[0] as String)
                        }
                    }
                    "LiveRoomPlayerEventShowPlayAudioOnlyBg" -> if (args.isNotEmpty()) {
                        if (args[0] is Boolean) {
                            // Remembering the flag lets applyRestoredState re-lay out the overlay
                            // for a new controller and layout mode.
                            audioOnly = args[0] as Boolean
                            layoutAudioOnlyView(audioOnly)
                        }
                    }
                    "LivePlayerEventOnMediaControllerChanged" -> if (args.size >= 2) {
                        // args[1] is the controller now in use, and cached state is replayed onto
                        // it.
                        if (args[0] is MediaController && args[1] is MediaController) {
                            applyRestoredState(args[0] as MediaController, args[1] as MediaController)
                        }
                    }
                }
            }
        },
                "LivePlayerEventLiveRoomUpdateOnlineNumber",
                "LivePlayerEventLiveRoomUpdateAttention",
                "LivePlayerEventLiveRoomSnapShot",
                "LivePlayerEventReceiveSilverCountDown",
                "LivePlayerEventToggleGiftVisibility",
                "LivePlayerEventLiveRoomFollowTips",
                "LivePlayerEventLiveShowMediaController",
                "LivePlayerEventLiveUpdateOperationRank",
                "LivePlayerEventLiveUpdateRoomPkInfo",
                "LivePlayerEventLiveUpdateRoomPkAttention",
                "LivePlayerEventLiveHideMediaController",
                "LivePlayerEventOnMediaControllerChanged",
                "LiveRoomPlayerEventRefreshPlayer",
                "LiveRoomPlayerEventRefreshInputBanner",
                "LiveRoomPlayerEventLOLCountDownInputBanner",
                "LiveRoomPlayerEventShowPlayAudioOnlyBg",
                "LivePlayerEventLiveRoomShowSpGuaranteeBg",
                "LiveRoomPlayerEventRefreshVoiceBanner",
                "LiveRoomPlayerEventShowGiftAnimation",
                "LivePlayerEventReceiveSilverFinished",
                "LivePlayerEventReceiveRoomBoxActivityId",
                "LiveRoomPlayerEventLOLInputBannerUpdate"
        )
    }

    override fun stop() {

    }


    /**
     * Audio-only means an audio stream with no video stream; e.g. audio present and video null
     * sends 553 with true, while both present or both absent send false. If mediaInfo or mMeta is
     * null, nothing is sent.
     */
    override fun onPrepared(mp: IMediaPlayer?) {
        mp?.mediaInfo?.apply {
            mMeta?.apply {
                if (mAudioStream != null && mVideoStream == null) {
                    // audio only
                    sendEvent(553, true)
                } else {
                    sendEvent(553, false)
                }

            }
        }
    }

    private fun applyRestoredState(oldController: MediaController?, newController: MediaController?) {
        // Online number and rank are reread from the bundle, overwriting the fields, while follow
        // status, pk id and audio-only come from the fields alone.
        onlineNumber = paramsBundle?.getParam("bundle_key_player_params_live_online_number", "") as String?
        roomRankInfo = paramsBundle?.getParam("bundle_key_player_params_live_room_rank", null) as NorraRiaRoomRankInfo?
        onlineNumber?.apply {
            setOnlineNumber(newController, this)
        }
        setFollowed(newController, followed)
        roomRankInfo?.let {
            setControllerRankInfo(newController, it)
        }
        pkAttentionId?.let {
            setControllerPkId(newController, it)
        }
        // Only re-shows the overlay; when audioOnly is false the overlay is not hidden here.
        if (audioOnly) {
            layoutAudioOnlyView(audioOnly)
        }
    }

    /**
     * The two controller types expose differently named update methods, so each is matched
     * separately; other types get nothing.
     */
    private fun setOnlineNumber(controller: MediaController?, onlineNumber: String) {
        controller?.let {
            when (it) {
                is LiveRoomHorizontalMediaController -> it.updateOnlineNumber(onlineNumber)
                is LiveRoomVerticalMediaController -> it.updateOnlineNumber2(onlineNumber)
            }
        }
    }

    private fun setFollowed(controller: MediaController?, followed: Boolean) {
        controller?.let {
            when (it) {
                is LiveRoomVerticalMediaController -> it.updateFollowStatus2(followed)
                is LiveRoomHorizontalMediaController -> it.updateFollowStatus(followed)
            }
        }
    }

    /**
     * Only the horizontal controller displays rank info; a vertical controller ignores it.
     */
    private fun setControllerRankInfo(controller: MediaController?, rankInfo: NorraRiaRoomRankInfo) {
        if (controller is LiveRoomHorizontalMediaController) {
            controller.updateOperationRank(rankInfo)
        }
    }

    private fun setControllerPkId(controller: MediaController?, pkId: String) {
        if (controller is LiveRoomHorizontalMediaController) {
            controller.showPkRoomInfo(pkId)
        }
    }

    /**
     * false just hides the overlay root; true sizes the button and wave view for the current
     * layout mode, wires the button, starts the wave animation and shows the root.
     */
    private fun layoutAudioOnlyView(isAudioOnly: Boolean) {
        val rootView = playerView?.findView(ResourceIds.Ids.audio_only_rootview) as? RelativeLayout
        if (!isAudioOnly) {
            rootView?.visibility = View.GONE
        } else {
            val recoverBtn = playerView?.findView(ResourceIds.Ids.audio_only_to_play_video_btn) as? Button
            val animateView = playerView?.findView(ResourceIds.Ids.audio_only_wave_line) as? SVGAImageView
            layoutAudioOnlyControls(recoverBtn, animateView)
            // setOnClickListener replaces any earlier listener, so repeated calls leave only one
            // click handler on the button.
            recoverBtn?.setOnClickListener {
                animateView?.stopAnimation()
                rootView?.visibility = View.GONE
                // The flag is cleared before the events go out, so a later applyRestoredState no
                // longer restores the overlay.
                audioOnly = false
                sendEvent(552)
                sendEvent(556,
                        "paly_recoverpic_click")
            }
            animateView?.startAnimation()
            rootView?.visibility = View.VISIBLE
        }
    }

    /**
     * Both views are needed, and their layout params must be RelativeLayout.LayoutParams, or the
     * casts below throw.
     */
    private fun layoutAudioOnlyControls(btn: Button?, animateView: SVGAImageView?) {
        if (btn == null || animateView == null) return
        val relativeLayoutParams = btn.layoutParams as RelativeLayout.LayoutParams
        val svgImageParams = animateView.layoutParams as RelativeLayout.LayoutParams
        // Small mode gets a 112x32 dp button 82 dp from the top with 16 sp text and a 30 dp wave
        // at 138 dp; vertical-full and landscape share the larger 152x48 dp button at 125 dp, 22
        // sp text and a 60 dp wave at 209 dp.
        if (layoutMode() == modeSmall) {
            relativeLayoutParams.width = ScreenUtils.dpToPx(btn.context, 112f)
            relativeLayoutParams.height = ScreenUtils.dpToPx(btn.context, 32f)
            relativeLayoutParams.topMargin = ScreenUtils.dpToPx(btn.context, 82f)

            btn.textSize = 16f;
            btn.setBackgroundResource(ResourceIds.DrawableIds.bg_live_audio_only_to_play_video_btn_small)
            //anim view
            svgImageParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
            svgImageParams.height = ScreenUtils.dpToPx(animateView.context, 30f)
            svgImageParams.topMargin = ScreenUtils.dpToPx(animateView.context, 138f)
        } else {
            relativeLayoutParams.width = ScreenUtils.dpToPx(btn.context, 152f)
            relativeLayoutParams.height = ScreenUtils.dpToPx(btn.context, 48f)
            relativeLayoutParams.topMargin = ScreenUtils.dpToPx(btn.context, 125f)

            btn.textSize = 22f;
            btn.setBackgroundResource(ResourceIds.DrawableIds.bg_live_audio_only_to_play_video_btn_big)
            //anim view
            svgImageParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
            svgImageParams.height = ScreenUtils.dpToPx(animateView.context, 60f)
            svgImageParams.topMargin = ScreenUtils.dpToPx(animateView.context, 209f)
        }
        // Setting the params back on each view is what applies the changed sizes and margins and
        // requests a new layout.
        btn.layoutParams = relativeLayoutParams
        animateView.layoutParams = svgImageParams
    }

    /**
     * Mode values are only compared with each other in layoutMode and layoutAudioOnlyControls, so
     * their numbers matter only for being distinct.
     */
    private val modeSmall = 1
    private val modeVerticalFull = 2
    private val modeLandscape = 3
    private val hideDelay = 6000L
    private fun layoutMode(): Int {
        // A missing or null bundle value counts as false.
        val isVerticalFullPlayer = paramsBundle?.getParam("bundle_key_player_params_live_is_vertical_full", false) as Boolean? ?: false
        // The bundle flag takes priority over screenMode; e.g. flag false with LANDSCAPE gives
        // modeLandscape, and a null screenMode falls to modeSmall.
        if (isVerticalFullPlayer) {
            return modeVerticalFull
        } else {
            when (screenMode) {
                PlayerScreenMode.VERTICAL_FULLSCREEN ->
                    return modeVerticalFull
                PlayerScreenMode.LANDSCAPE ->
                    return modeLandscape
                else ->
                    return modeSmall
            }
        }

    }

    /**
     * Captures the audio-only overlay and sends it with the mode, but only while the overlay is
     * visible; a hidden or missing overlay sends nothing.
     */
    private fun sendScreenshotEvent(mode: PlayerScreenMode?) {
        val view: RelativeLayout? = playerView?.findView(ResourceIds.Ids.audio_only_rootview) as? RelativeLayout
        view?.let {
            if (it.visibility == View.VISIBLE) {
                sendEvent(533,
                        mode, BitmapUtils.captureView(it))
            }
        }
    }

    /**
     * Returns without sending anything if the root view, liveController, the danmaku layer or the
     * video view is missing.
     */
    private fun snapshotDanmaku(view: View?, screenMode: PlayerScreenMode?) {
        view ?: return
        liveController ?: return
        val danmakuLayer: View? = view.findViewById(ResourceIds.Ids.danmaku_view)
        val videoView: View? = liveController?.getView()
        danmakuLayer ?: return
        videoView ?: return
        sendDanmakuSnapshot(screenMode, view, videoView, danmakuLayer, null, null, null)
    }

    private fun sendDanmakuSnapshot(mode: PlayerScreenMode?,
                                    rootView: View,
                                    videoView: View,
                                    danmakuView: View,
                                    errorBg: Drawable?,
                                    pgcCoverUrl: String?,
                                    metrics: DisplayMetrics?) {
        // The rect is the video view's position within its parent, used to place the video bitmap
        // inside a composite of the root view's size.
        val rect = Rect(videoView.left, videoView.top, videoView.right, videoView.bottom)
        // Only a TextureRenderView supplies a frame bitmap here; any other video view type sends
        // no snapshot.
        videoView.takeIf { it is TextureRenderView }?.let {
            sendEvent(533,
                    mode, BitmapUtils.captureWithOverlay(rootView.width, rootView.height, danmakuView,
                    rect, (it as TextureRenderView).getBitmap(), errorBg, pgcCoverUrl, metrics))
        }
    }

    /**
     * Both types declare their own requestRefresh, so each needs its own smart cast; other
     * controllers are not refreshed.
     */
    private fun resetController(controller: MediaController?) {
            if (controller is LiveRoomHorizontalMediaController) {
                controller.requestRefresh()
            } else if (controller is LiveRoomVerticalMediaController) {
                controller.requestRefresh()
            }
    }

    /**
     * Posts the stop event first and then the resolve-task event, in that order.
     */
    private fun dispatchPlaybackStop() {
        postEvent(
                "LivePlayerEventStopPlayback")
        postEvent(
                "LivePlayerEventRunPlayerContextResolveTask")
    }


    /**
     * Input banners, voice banner, countdown tip, LoL banner and gift animation go only to the
     * horizontal controller.
     */
    private fun setInputBanners(controller: MediaController?, data: List<NorraRiaRoomBanner.BannerItem>) {
        if (controller is LiveRoomHorizontalMediaController) {
            controller.updateInputBanners(data)
        }
    }


    private fun setVoiceBanner(controller: MediaController?, triple: Triple<Boolean, String?, Int?>) {
        if (controller is LiveRoomHorizontalMediaController) {
            controller.updateVoiceBanner(triple)
        }
    }

    private fun setTipText(controller: MediaController?, tip: String) {
        if (controller is LiveRoomHorizontalMediaController) {
            controller.updateCountDownLoLInputBanner(tip)
        }
    }

    private fun setBanner(controller: MediaController?, banner: NorraRiaRoomBanner) {
        if (controller is LiveRoomHorizontalMediaController) {
            controller.updateLolBanners(banner)
        }
    }

    /**
     * Looked up lazily on the first show and then reused.
     */
    private var spGuaranteeView: SimpleDraweeView? = null

    private fun updateSpGuaranteeView(isShow: Boolean) {
        if (isShow) {
            // The media controller is hidden before the guarantee image is shown.
            playerController?.hide()
            if (spGuaranteeView == null) {
                spGuaranteeView = playerView?.findView(ResourceIds.Ids.xplayer_sp_guarantee_iv)
                        as? SimpleDraweeView
            }
            // The URL is reread from the bundle on every show, so a changed URL takes effect; a
            // null or empty URL leaves the view as it was.
            val spGuaranteeUrl: String? = paramsBundle
                    ?.getParam("bundle_key_player_params_sp_guarantee_url", "") as String?
            spGuaranteeUrl?.run {
                if (this.isNotEmpty()) {
                    spGuaranteeView?.setImageURI(Uri.parse(spGuaranteeUrl))
                    spGuaranteeView?.visibility = View.VISIBLE
                }
            }


        } else {
            // Hiding also clears the image, so the next show has to load the URL again.
            spGuaranteeView?.visibility = View.GONE
            spGuaranteeView?.setImageURI("")
        }
    }

    private fun setGiftAnimation(controller: MediaController?, giftUrl: String) {
        if (controller is LiveRoomHorizontalMediaController) {
            controller.showGiftIconAnimation(giftUrl)
        }
    }

    private fun setGiftMagicOpen(controller: MediaController?, openMagic: Boolean) {
        // The bundle is updated even when the controller is null or of another type, so later
        // reads see the latest state.
        paramsBundle?.setSerializable("bundle_key_player_params_live_gift_magic_open", openMagic)
        if (controller is LiveRoomHorizontalMediaController) {
            (controller as LiveRoomHorizontalMediaController?)!!.updateMagicButton(openMagic)
        } else if (controller is LiveRoomVerticalMediaController) {
            (controller as LiveRoomVerticalMediaController?)!!.updateMagicButtonStatus(openMagic)
        }
    }

    /**
     * Sends 540 with the controller and its follow button for either live-room type; any other or
     * null controller gets a bare 540 with no arguments.
     */
    private fun refreshMediaView(controller: MediaController?) {
            if (controller is LiveRoomHorizontalMediaController) {
                val button1: View? = (controller as LiveRoomHorizontalMediaController?)!!.followButton
                sendEvent(540,
                        playerController, button1)
            } else if (controller is LiveRoomVerticalMediaController) {
                val button2: View? = (controller as LiveRoomVerticalMediaController?)!!.followButton
                sendEvent(540,
                        playerController,
                        button2)
            } else {
                sendEvent(540)
            }
    }

}
