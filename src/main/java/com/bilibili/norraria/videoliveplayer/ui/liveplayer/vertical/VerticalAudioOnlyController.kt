/*
 * Shows, sizes and hides an audio-only overlay for the vertical live player, and answers snapshot
 * requests with a composed bitmap. start() registers the prepared listener and subscribes to four
 * player events; onPrepared reports through event 553 whether the stream has audio but no video.
 * The show event sets audioOnly, and the update event stores the screen mode and player height
 * that applyLayout reads. Snapshot requests go to captureBackground while the overlay is active,
 * and otherwise to captureDanmaku. Both capture paths deliver their bitmap through event 533, and
 * start() must run before any of this happens.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.vertical

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.Button
import android.widget.RelativeLayout
import app.player.BitmapUtils
import app.player.EventDispatcher
import player.R
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.playercore.videoview.TextureRenderView
import com.bilibili.norraria.videoliveplayer.playernew.ScreenMode
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.BasePlayerWorker
import app.player.ScreenUtils
import com.opensource.svgaplayer.SVGAImageView
import tv.danmaku.ijk.media.player.IMediaPlayer

class VerticalAudioOnlyController : BasePlayerWorker(), IMediaPlayer.OnPreparedListener {
    /**
     * Set by the show event and cleared by the switch button; the update and snapshot handlers
     * read it to choose their path.
     */
    private var audioOnly = false // 是否需要展示纯听模式

    /**
     * Passed to dpToPx, so it is treated as dp; only the PK and thumbnail layouts use it, while
     * full mode always fills the parent.
     */
    private var playerHeight = 0 // PK模式和小窗模式下播放器区域的高度

    /**
     * Stays FullMode until the first update event arrives.
     */
    private var currentScreenMode = ScreenMode.FullMode // 当前屏幕模式

    // 竖版全屏布局参数
    private val fullTextSize = 20f
    /**
     * All sizes and margins are in dp and converted by dpToPx, while the text sizes go through the
     * textSize setter, which reads them as sp. The wave starts 58 dp below the button here, since
     * 218 + 44 = 262 and 320 - 262 = 58.
     */
    private val fullBtnWidth = 150f
    private val fullBtnHeight = 44f
    private val fullBtnTopMargin = 218f
    private val fullWaveHeight = 40f
    private val fullWaveTopMargin = 320f
    // PK 模式布局参数
    private val pkTextSize = 20f
    private val pkBtnWidth = 150f
    private val pkBtnHeight = 44f
    /**
     * Same button and wave sizes as full mode, only moved up; the gap is again 228 - (126 + 44) =
     * 58 dp.
     */
    private val pkBtnTopMargin = 126f
    private val pkWaveHeight = 40f
    private val pkWaveTopMargin = 228f
    // 小窗模式布局参数
    private val thumbTextSize = 16f
    private val thumbBtnWidth = 112f
    private val thumbBtnHeight = 32f
    /**
     * Smaller overall; the wave sits 138 - (82 + 32) = 24 dp below the button.
     */
    private val thumbBtnTopMargin = 82f
    private val thumbWaveHeight = 30f
    private val thumbWaveTopMargin = 138f

    /**
     * Only the four event names passed after the listener are subscribed here, and any other name
     * falls into the empty else branch.
     */
    override fun start() {
        playerCore?.setScreenMode(PlayerScreenMode.VERTICAL_FULLSCREEN)
        playerCore?.addOnPreparedListener(this)
        subscribeEvents(object : EventDispatcher.EventListener {
            override fun onEvent(event: String?, vararg args: Any?) {
                event?.also {
                    when (it) {
                        "LiveRoomPlayerEventShowPlayAudioOnlyBg" -> {
                            // The event is ignored unless its first argument is a Boolean.
                            if (args.isNotEmpty() && args[0] is Boolean) {
                                // 是否需要显示纯音频模式
                                audioOnly = args[0] as Boolean
                                // 更新UI显示
                                toggleAudioOnlyView(audioOnly)
                            }
                        }
                        "LiveRoomPlayerEventUpdatePlayAudioOnlyBg" -> {
                            // The mode and height are updated together only when both arguments
                            // have the expected types. The layout is reapplied only while the
                            // overlay is shown; otherwise the stored values take effect on the
                            // next show.
                            if (args.size >= 2 && args[0] is ScreenMode && args[1] is Int) {
                                // 更新屏幕模式
                                currentScreenMode = args[0] as ScreenMode
                                // 更新播放区域高度
                                playerHeight = args[1] as Int

                                if (audioOnly) {
                                    toggleAudioOnlyView(true)
                                }
                            }
                        }
                        "LivePlayerEventLiveRoomSnapShot" -> {
                            // 请求屏幕快照
                            if (audioOnly) {
                                // This uses the worker's screenMode, a PlayerScreenMode, not the
                                // ScreenMode field above; when it is null, no snapshot is
                                // produced.
                                screenMode?.let {
                                    captureBackground(it)
                                }
                            } else {
                                screenMode?.let {
                                    captureDanmaku(playerView?.inflateRootView(null) as View, it)
                                }
                            }
                        }
                        "LiveRoomPlayerEventRefreshPlayer" -> {
                            // Refreshing means stopping playback and then asking for the player
                            // context to be resolved again.
                            restartPlayback()
                        }
                        else -> {}
                    }
                }
            }
        },
                "LiveRoomPlayerEventRefreshPlayer",
                "LiveRoomPlayerEventShowPlayAudioOnlyBg",
                "LiveRoomPlayerEventUpdatePlayAudioOnlyBg",
                "LivePlayerEventLiveRoomSnapShot")
    }

    override fun stop() {
    }

    /**
     * With no media info or no meta, no event is sent. Audio present with video absent sends true;
     * every other combination, including both streams missing, sends false.
     */
    override fun onPrepared(mp: IMediaPlayer?) {
        mp?.mediaInfo?.let {
            it.mMeta?.let { mediaInfo ->
                // 只有音频流、没有视频流时视为纯音频
                if (mediaInfo.mAudioStream != null && mediaInfo.mVideoStream == null) {
                    sendEvent(553, true)
                } else {
                    sendEvent(553, false)
                }
            }
        }
    }

    private fun restartPlayback() {
        // Stop is posted first so the resolve task starts from a stopped player.
        postEvent("LivePlayerEventStopPlayback")
        postEvent("LivePlayerEventRunPlayerContextResolveTask")
    }

    /**
     * 切换播放背景
     */
    private fun toggleAudioOnlyView(show: Boolean) {
        // Hiding only sets GONE and leaves the wave animation alone; showing reapplies the layout
        // for the current mode before making the root visible.
        val audioOnlyRootView = playerView?.findView(R.id.audio_only_rootview)
        if (!show) {
            audioOnlyRootView?.visibility = View.GONE
        } else {
            val coverView = playerView?.findView(R.id.audio_only_cover_view)
            val switchView = playerView?.findView(R.id.audio_only_to_play_video_btn) as Button?
            val waveLine = playerView?.findView(R.id.audio_only_wave_line) as SVGAImageView?

            // 在不同屏幕模式下设置相关的view的布局
            applyLayout(audioOnlyRootView, coverView, switchView, waveLine)

            // A new listener replaces the previous one each time the overlay is shown. A click
            // also clears audioOnly, so later update events stop reapplying the layout.
            switchView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // 关闭纯听界面
                    waveLine?.stopAnimation()
                    audioOnlyRootView?.visibility = View.GONE
                    audioOnly = false
                    sendEvent(552)
                    sendEvent(556, "paly_recoverpic_click")
                }
            })
            waveLine?.startAnimation()

            audioOnlyRootView?.visibility = View.VISIBLE
        }
    }

    /**
     * 更新view的宽高，适用于竖版播放器，不同模式的屏幕布局变化
     */
    private fun applyLayout(root: View?, cover: View?, toPlay: Button?, waveLine: SVGAImageView?) {
        // If any of the four views is missing, the layout is left unchanged.
        if (root == null || cover == null || toPlay == null || waveLine == null) return

        val rootParams = root.layoutParams
        val coverParams = cover.layoutParams as RelativeLayout.LayoutParams
        val toPlayParams = toPlay.layoutParams as RelativeLayout.LayoutParams
        val waveParams = waveLine.layoutParams as RelativeLayout.LayoutParams
        // For a mode outside the three handled cases, the params are left as they were, yet they
        // are still assigned back below.
        currentScreenMode?.let {
            when (it) {
                ScreenMode.FullMode -> {
                    rootParams.width = LayoutParams.MATCH_PARENT
                    rootParams.height = LayoutParams.MATCH_PARENT

                    coverParams.width = LayoutParams.MATCH_PARENT
                    coverParams.height = LayoutParams.MATCH_PARENT

                    toPlay.textSize = fullTextSize
                    toPlayParams.width = ScreenUtils.dpToPx(toPlay.context, fullBtnWidth)
                    toPlayParams.height = ScreenUtils.dpToPx(toPlay.context, fullBtnHeight)
                    toPlayParams.topMargin = ScreenUtils.dpToPx(toPlay.context, fullBtnTopMargin)

                    waveParams.width = LayoutParams.MATCH_PARENT
                    waveParams.height = ScreenUtils.dpToPx(waveLine.context, fullWaveHeight)
                    waveParams.topMargin = ScreenUtils.dpToPx(waveLine.context, fullWaveTopMargin)
                }
                ScreenMode.PkMode -> {
                    rootParams.width = LayoutParams.MATCH_PARENT
                    // The height is converted from dp, so a playerHeight of 300 becomes 900 px at
                    // density 3.
                    rootParams.height = ScreenUtils.dpToPx(root.context, playerHeight.toFloat())

                    coverParams.width = LayoutParams.MATCH_PARENT
                    coverParams.height = ScreenUtils.dpToPx(cover.context, playerHeight.toFloat())

                    toPlay.textSize = pkTextSize
                    toPlayParams.width = ScreenUtils.dpToPx(toPlay.context, pkBtnWidth)
                    toPlayParams.height = ScreenUtils.dpToPx(toPlay.context, pkBtnHeight)
                    toPlayParams.topMargin = ScreenUtils.dpToPx(toPlay.context, pkBtnTopMargin)

                    waveParams.width = LayoutParams.MATCH_PARENT
                    waveParams.height = ScreenUtils.dpToPx(waveLine.context, pkWaveHeight)
                    waveParams.topMargin = ScreenUtils.dpToPx(waveLine.context, pkWaveTopMargin)
                }
                ScreenMode.ThumbMode -> {
                    rootParams.width = LayoutParams.MATCH_PARENT
                    rootParams.height = ScreenUtils.dpToPx(root.context, playerHeight.toFloat())

                    coverParams.width = LayoutParams.MATCH_PARENT
                    coverParams.height = ScreenUtils.dpToPx(cover.context, playerHeight.toFloat())

                    toPlay.textSize = thumbTextSize
                    toPlayParams.width = ScreenUtils.dpToPx(toPlay.context, thumbBtnWidth)
                    toPlayParams.height = ScreenUtils.dpToPx(toPlay.context, thumbBtnHeight)
                    toPlayParams.topMargin = ScreenUtils.dpToPx(toPlay.context, thumbBtnTopMargin)

                    waveParams.width = LayoutParams.MATCH_PARENT
                    waveParams.height = ScreenUtils.dpToPx(waveLine.context, thumbWaveHeight)
                    waveParams.topMargin = ScreenUtils.dpToPx(waveLine.context, thumbWaveTopMargin)
                }
                else -> {
                }
            }
        }

        // Assigning the params back through the setter triggers a new layout pass, which in-place
        // field changes alone do not do.
        root.layoutParams = rootParams
        cover.layoutParams = coverParams
        toPlay.layoutParams = toPlayParams
        waveLine.layoutParams = waveParams
    }

    /**
     * 截图，纯听模式
     */
    private fun captureBackground(currentScreenMode: PlayerScreenMode) {
        // Nothing is sent unless the overlay root exists and is visible.
        val rootLayout = playerView?.findView(R.id.audio_only_rootview) as RelativeLayout?
        if (rootLayout == null || rootLayout.visibility != View.VISIBLE) return

        val backgroundCoverView = playerView?.findView(R.id.audio_only_cover_view)
        val switchButton = playerView?.findView(R.id.audio_only_to_play_video_btn) as Button
        val waveLayout = playerView?.findView(R.id.audio_only_wave_line) as SVGAImageView

        // The output matches the root's current size, and the layers are drawn cover, button,
        // wave, each at its left and top inside the root.
        val outputBitmap = Bitmap.createBitmap(rootLayout.width, rootLayout.height, Bitmap.Config.ARGB_8888)
        val outputCanvas = Canvas(outputBitmap)

        // If the cover cannot be captured, the bundled cover drawable is decoded and used instead.
        var coverBitmap = BitmapUtils.captureView(backgroundCoverView)
        if (coverBitmap == null || coverBitmap.isRecycled) {
            coverBitmap = BitmapFactory.decodeResource(backgroundCoverView?.resources, R.drawable.bg_live_audio_only_cover_h)
        }
        outputCanvas.drawBitmap(coverBitmap, backgroundCoverView?.left?.toFloat() ?: 0.0f, backgroundCoverView?.top?.toFloat()
                 ?: 0.0f, null)
        // Each intermediate bitmap is recycled once drawn; only outputBitmap survives and is
        // handed off.
        coverBitmap?.recycle()

        val switchBitmap = BitmapUtils.captureView(switchButton)
        if (switchBitmap != null && !switchBitmap.isRecycled) {
            outputCanvas.drawBitmap(switchBitmap, switchButton.left.toFloat(), switchButton.top.toFloat(), null)
            switchBitmap.recycle()
        }

        val waveBitmap = BitmapUtils.captureView(waveLayout)
        if (waveBitmap != null && !waveBitmap.isRecycled) {
            outputCanvas.drawBitmap(waveBitmap, waveLayout.left.toFloat(), waveLayout.top.toFloat(), null)
            waveBitmap.recycle()
        }

        sendEvent(533, currentScreenMode, outputBitmap)
    }


    private fun captureDanmaku(rootView: View?, currentScreenMode: PlayerScreenMode?) {
        // A snapshot needs both the danmaku view and the live controller's render view; otherwise
        // nothing is sent.
        val mDanmakuView = rootView?.findViewById<View>(R.id.danmaku_view)
        val surfaceView = liveController?.getView()
        if (mDanmakuView != null && surfaceView != null) {
            // The drawable, title and metrics slots are all passed as null on this path.
            drawDanmaku(currentScreenMode, rootView, surfaceView, mDanmakuView, null, null, null)
        }
    }

    /**
     * The view's bounds in its parent become the rectangle where its frame goes. Only a
     * TextureRenderView with a non-null root is captured, with the frame read through getBitmap
     * and the danmaku layered over it; any other view type sends no event.
     */
    private fun drawDanmaku(currentScreenMode: PlayerScreenMode?, rootView: View?, view: View?, danmakuView: View?, drawable: Drawable?, title: String?, metrics: DisplayMetrics?) {
        if (view == null) return

        val viewRect = Rect(view.left, view.top, view.right, view.bottom)

        if (view is TextureRenderView && rootView != null) {
            val captureBitmap = BitmapUtils.captureWithOverlay(rootView.width, rootView.height, danmakuView, viewRect, view.getBitmap(), drawable, title, metrics)
            sendEvent(533, currentScreenMode, captureBitmap)
        }
    }
}
