/*
 * Reacts to player-room events. A dispatched event switches the audio-only background, a prepare
 * reports whether the stream is audio-only, and HTTP open results either show the offline state or
 * hide the buffering view. start registers this worker for player events and prepare callbacks.
 * onViewCreated caches the buffering view that the posted UI actions use, and stop leaves every
 * registration in place.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.window

import android.os.Bundle
import android.view.View
import app.player.NetworkMonitor
import app.player.EventDispatcher
import app.player.R
import com.bilibili.norraria.blps.xplayer.view.BufferingView
import com.bilibili.norraria.playercore.videoview.IVideoView
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.BasePlayerWorker
import com.opensource.svgaplayer.SVGAImageView
import tv.danmaku.android.log.BLog
import tv.danmaku.ijk.media.player.IMediaPlayer

class PlayerWindowRoomEventWorker : BasePlayerWorker(), IVideoView.EventListener, IMediaPlayer.OnPreparedListener {

    private val tag = "PlayerWindowRoomEventWorker"

    /**
     * Null until onViewCreated, and the posted actions do nothing while it is null.
     */
    private var videoView: BufferingView? = null

    override fun start() {
        playerCore?.addEventListener(this)
        playerCore?.addOnPreparedListener(this)
        subscribeEvents(object : EventDispatcher.EventListener {
            override fun onEvent(event: String?, vararg objects: Any?) {
                when(event) {
                    "LiveRoomPlayerEventShowPlayAudioOnlyBg" -> if (objects.isNotEmpty() && objects[0] is Boolean) {
                        setAudioOnlyMode(objects[0] as Boolean)
                    }
                }
            }
        }, "LiveRoomPlayerEventShowPlayAudioOnlyBg")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        videoView = xPlayerView?.visibilityListener
    }

    override fun onPrepared(mp: IMediaPlayer?) {
        if (mp != null) {
            val mediaInfo = mp.mediaInfo
            if (mediaInfo != null) {
                val mMeta = mediaInfo!!.mMeta
                if (mMeta != null) {
                    // Sends true only for an audio stream with no video stream. No event is sent
                    // when mediaInfo or its meta is null.
                    if (mMeta!!.mAudioStream != null && mMeta!!.mVideoStream == null) {
                        sendEvent(553, true)
                    } else {
                        sendEvent(553, false)
                    }
                }
            }
        }
    }

    override fun onPlayerEvent(event: Int, vararg objs: Any?) {

    }

    override fun onCommand(eventCode: Int, data: Bundle?): Boolean {
        when (eventCode) {
            // Only code 2 is handled, and the method returns false for every code.
            2 -> handleHttpOpenEvent(data)
        }
        return false
    }

    override fun stop() {
    }

    private fun setAudioOnlyMode(show: Boolean) {
        val view = playerView?.findView(R.id.audio_only_rootview)
        if (!show) {
            view?.visibility = View.GONE
        } else {
            // The wave animation starts only if the view is an SVGAImageView; the root is shown
            // either way.
            val bgView = playerView?.findView(R.id.audio_only_wave_line)
            if (bgView is SVGAImageView) {
                bgView.startAnimation()
            }
            view?.visibility = View.VISIBLE
        }
    }

    private fun handleHttpOpenEvent(bundle: Bundle?) {
        try {
            // Missing keys read as 0. A 404 while online shows the offline state, a 404 while
            // offline does nothing, any other nonzero code such as 500 hides the buffering view,
            // and 0 does nothing.
            val errorCode = bundle?.getInt("error", 0) ?: 0
            val httpCode = bundle?.getInt("http_code", 0) ?: 0
            BLog.d(tag, "handleDidHttpOpenEvent : error = $errorCode\thttp code = $httpCode")
            if (httpCode == 404) {
                val connInfo = NetworkMonitor.getInstance()
                if (connInfo.isOnlineNetwork)
                    getEventBus()
            } else if (httpCode != 0) {
                recoverPlayback()
            }
        } catch (e: Exception) {
            BLog.d(tag, "get error code failed!")
        }

    }

    /**
     * Runs through postAction. It hides the view if visible, then shows the offline state.
     */
    private fun getEventBus() {
        postAction {
            if (videoView?.isVisible == true) {
                videoView?.hide()
            }
            videoView?.showOffline()
        }
    }

    private fun recoverPlayback() {
        postAction {
            // Hides only if the view is currently showing.
            if (videoView?.isShowing == true) {
                videoView?.hide()
            }
        }
    }
}
