/*
 * Recovers from player errors by retrying the current player or switching to the next one. Each
 * error bumps the mode in the codec config stored in liveController's render state; once the mode
 * reaches the config's type, the codec strategy picks another player. The new state is written
 * back, the controller is reloaded, and playback seeks to the last known position.
 * PlayerEventHandler tracks position and play/pause, and onPrepared uses that to re-pause a player
 * rebuilt after an error.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker

import app.player.EventDispatcher
import app.player.ResourceConverter
import com.bilibili.lib.media.resource.PlayerCodecConfig
import tv.danmaku.android.log.BLog
import tv.danmaku.ijk.media.player.IMediaPlayer
import java.util.Locale

class PlaybackFallbackWorker : BasePlayerWorker(), IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener {

    private val logTag = PlaybackFallbackWorker::class.java.simpleName
    /**
     * Written into type by applyConfig, so a newly chosen player gets modes 0 and 1 before the
     * next fallback: mode 0 errors to 1 (1 < 2, retry), then to 2 (2 ≥ 2, switch).
     */
    private val maxRetries = 2
    /**
     * Position captured at the last error, preferred over currentPosition when choosing where to
     * seek after a reload.
     */
    private var errorPosition = 0
    private var currentPosition = 0
    private var started = false
    private var paused = false

    // Set on an error after start, so the next prepared player is paused again.
    private var pendingPause = false

    override fun start() {
        playerCore?.apply {
            addLifecycleCallbacks(this@PlaybackFallbackWorker)
            addOnErrorListener(this@PlaybackFallbackWorker)
        }
        subscribeEvents(PlayerEventHandler(this), "BasePlayerEventCurrentPosition", "BasePlayerEventPlayPauseToggle")
        started = true
    }

    override fun stop() {
    }

    override fun onPause() {
        started = false
        paused = false
        pendingPause = false
    }

    override fun onResume() {
        started = true
    }

    override fun onPrepared(mp: IMediaPlayer?) {
        // Re-pauses only when an error arrived while started and the user had paused, then clears
        // both flags so later prepares play normally.
        if (pendingPause && started && paused) {
            postEvent("LivePlayerEventPause")
            xPlayerView?.visibilityListener?.hide()
            paused = false
            pendingPause = false
        }
        //reset mode.
        ResourceConverter.toCodecConfig(liveController?.renderState)?.run {
            if (player != PlayerCodecConfig.Player.NONE) {
                mode = 0
                liveController?.setRenderState(ResourceConverter.fromCodecConfig(this))
            }
        }

        playerCore?.codecConfigStrategy?.resolveCodecConfig(null, null)
    }

    private class PlayerEventHandler(private val worker: PlaybackFallbackWorker) : EventDispatcher.EventListener {
        override fun onEvent(event: String?, vararg args: Any?) {
            when (event) {
                "BasePlayerEventCurrentPosition" -> {
                    if (args.isNotEmpty() && args[0] is Int) {
                        worker.currentPosition = args[0] as Int
                    }
                }
                "BasePlayerEventPlayPauseToggle" -> {
                    if (args.isNotEmpty() && args[0] is Boolean && worker.started) {
                        // A true argument means playing, so paused stores its negation.
                        worker.postAction { worker.paused = !(args[0] as Boolean) }
                    }
                }
            }
        }
    }


    override fun onError(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
        // A null controller also passes this check, since null != false; both branches return
        // false.
        if (!started || liveController?.isFallbackEnabled() != false) {
            if ((started)) {
                pendingPause = true
            }

            var currentPosition = liveController?.currentPosition
            // Only a positive reading replaces errorPosition, so a null or 0 position keeps the
            // earlier one.
            if (currentPosition != null && currentPosition > 0) {
                errorPosition = currentPosition
            }
            ResourceConverter.toCodecConfig(liveController?.renderState)
            handleError()
            return false
        }
        return false
    }

    // Retries the current player or falls back to the next one.
    private val retryRunnable = Runnable {
            tryNextPlayer(ResourceConverter.toCodecConfig(liveController?.renderState))
    }

    private fun handleError() {
        var config = ResourceConverter.toCodecConfig(liveController?.renderState)
        var msg =
            String.format(Locale.US, "%s播放失败%d,尝试切换播放器", config.player.name, config.mode)
        BLog.e(logTag, msg)
        if (config?.player != PlayerCodecConfig.Player.NONE) {
            // Removing first keeps errors that arrive before the retry runs from queueing more
            // than one retry.
            removeCallbacks(retryRunnable)
            post(retryRunnable)
        }
    }

    private fun tryNextPlayer(codecConfig: PlayerCodecConfig) {
        val playerCodecConfig = playerCore?.codecConfigStrategy
        playerParams?.apply {
            if (playerCodecConfig != null) {
                ++codecConfig.mode
                // Example: type 2, mode 1 becomes 2, so the strategy picks the next player instead
                // of retrying.
                if (codecConfig.mode >= codecConfig.type) {
                    val codecConfig: PlayerCodecConfig =
                        playerCodecConfig.adjustCodecConfig(videoParams, codecConfig)
                    BLog.e(logTag, "player error, try next " + codecConfig.player.name)
                    // The new player starts at mode 0, and applyConfig gives it maxRetries as its
                    // type before storing it.
                    codecConfig.mode = 0
                    applyConfig(codecConfig)
                } else {
                    BLog.wfmt(
                        logTag, "retry %s %d",
                        codecConfig.player.name, codecConfig.mode
                    )
                    liveController?.setRenderState(ResourceConverter.fromCodecConfig(codecConfig))
                }

                var config = ResourceConverter.toCodecConfig(liveController?.renderState)
                // NONE means no player is left: the change is still announced, but there is no
                // reload or seek.
                if (config?.player == PlayerCodecConfig.Player.NONE) {
                    postEvent("BasePlayerEventCodecConfigChanged", config)
                    BLog.e(logTag, "player is None, try finish!")
                } else {
                    postEvent("BasePlayerEventCodecConfigChanged", config)
                    liveController?.reload()
                    postEvent("LivePlayerEventPlay")
                    var positionTo = if(errorPosition > 0) errorPosition else currentPosition
                    // Example: errorPosition 0 and currentPosition 5000 seeks to 5000; a target of
                    // 80 skips the seek.
                    if (positionTo > 100) {
                        postEvent("LivePlayerEventSeek", positionTo)
                    }
                }
            }
        }

    }

    private fun applyConfig(codecConfig: PlayerCodecConfig) {
        codecConfig.type = maxRetries
        liveController?.setRenderState(ResourceConverter.fromCodecConfig(codecConfig))
    }
}
