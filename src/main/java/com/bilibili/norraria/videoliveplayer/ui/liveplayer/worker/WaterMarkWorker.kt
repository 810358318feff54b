/*
 * Keeps the watermark image matched to the screen mode and, for vupload sources, applies a start
 * offset and reports completion. start registers for prepared and completion callbacks and for
 * screen-mode change events. Each watermark path ends in updateWatermark, which picks a small
 * image for the vertical thumb mode and a large one for every other mode, with round or live
 * variants chosen by source type.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker

import android.widget.ImageView
import app.player.EventDispatcher
import player.ResourceIds
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import tv.danmaku.ijk.media.player.IMediaPlayer

class WaterMarkWorker : BasePlayerWorker(),
    IMediaPlayer.OnCompletionListener,
    IMediaPlayer.OnPreparedListener {

    override fun start() {
        playerCore?.addOnPreparedListener(this as IMediaPlayer.OnPreparedListener)
        playerCore?.addOnCompletionListener(this as IMediaPlayer.OnCompletionListener)
        subscribeEvents(object : EventDispatcher.EventListener {
            override fun onEvent(event: String?, vararg args: Any?) {
                when (event) {
                    "LivePlayerEventOnPlayerScreenModeChanged" -> {
                        // Events with no arguments, or whose first argument is not a
                        // PlayerScreenMode, are ignored.
                        if (args.isNotEmpty()) {
                            val mode = args[0] as? PlayerScreenMode
                            if (mode != null) {
                                updateWatermark(mode)
                            }
                        }
                    }
                }
            }
        }, "LivePlayerEventOnPlayerScreenModeChanged")

    }

    override fun stop() {

    }

    override fun onPrepared(p0: IMediaPlayer?) {
        if (isVuploadSource()) {
            val startPlayTime = playerParams?.videoParams?.resolveParams?.mStartPlayTime
            if (startPlayTime != null) {
                // mStartPlayTime is scaled by 1000, so 12 becomes a seek to 12000; a negative
                // result posts no seek.
                val seekTo = startPlayTime * 1000

                if (seekTo >= 0) {
                    postEvent("LivePlayerEventSeek", seekTo)
                }
            }
        }
        // Runs for every source type with the current screenMode, so the image is set once
        // playback is prepared, not only after a mode change.
        updateWatermark(screenMode)
    }

    override fun onCompletion(p0: IMediaPlayer?) {
        if (isVuploadSource()) {
            sendEvent(539)
        }
    }

    private fun updateWatermark(mode: PlayerScreenMode?) {
        val playerView = playerView
        val waterMark = playerView?.findView(ResourceIds.Id.water_mark) as? ImageView
        waterMark?.let {
            val isVupload = isVuploadSource()
            // A null mode falls into else and gets the large image.
            when (mode) {
                PlayerScreenMode.VERTICAL_THUMB -> {
                    waterMark.setImageResource(
                        if (isVupload) ResourceIds.Drawable.ic_watermark_round_small
                        else ResourceIds.Drawable.ic_watermark_live_small
                    )
                }
                else -> {
                    waterMark.setImageResource(
                        if (isVupload) ResourceIds.Drawable.ic_watermark_round_large
                        else ResourceIds.Drawable.ic_watermark_live_large
                    )
                }
            }
        }
    }
}
