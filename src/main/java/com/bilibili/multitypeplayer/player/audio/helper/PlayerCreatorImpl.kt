/*
 * Builds and tears down IjkMediaPlayer instances for audio playback through a lazily created
 * shared instance. createPlayer applies a fixed set of options, the current speed from
 * PlaySpeedProvider and async buffer sizes chosen from the heap limit, plus an optional cache path
 * from the extras. releasePlayer clears every listener before releasing, so callbacks cannot reach
 * the caller once the player is gone.
 */
package com.bilibili.multitypeplayer.player.audio.helper

import android.content.Context
import app.player.PlayerFactory5 as PlayerCreator
import app.player.PlayerState2 as PlayerState
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class PlayerCreatorImpl private constructor() : PlayerCreator {
    private val defaultUserAgent: String = "ExampleApp Freedoooooom/MarkII"
    private val protocolWhitelist: String =
            "quic,ijkio,async,cache,crypto,file,http,https,ijkhttphook," +
                    "ijkinject,ijklivehook,ijklongurl,ijksegment,ijktcphook,pipe,rtp,tcp,tls,udp," +
                    "ijkurlhook,data"

    override fun createPlayer(
            context: Context?,
            state: PlayerState?,
            vararg extras: Any?
    ): IMediaPlayer {
        val ijkPlayer = IjkMediaPlayer(context)
        ijkPlayer.setOption(4, "soundtouch", 0)
        // Reads the shared speed only at creation, so a later speed change does not reach players
        // that already exist.
        ijkPlayer.setSpeed(PlaySpeedProvider.INSTANCE.speed)
        ijkPlayer.setOption(4, "opensles", 0)
        ijkPlayer.setOption(4, "mediacodec", 0)
        ijkPlayer.setOption(4, "start-on-prepared", 0)
        ijkPlayer.setOption(4, "vn", 1)//无视频流
        ijkPlayer.setOption(1, "protocol_whitelist", this.protocolWhitelist)
        val maxMemory = Runtime.getRuntime().maxMemory()
        val valueSize: Long
        val valueSize2: Long
        // Above 24 MiB of heap the sizes are fixed at 5 MiB forwards and 1 MiB backwards;
        // otherwise forwards is a sixth of the heap and backwards is twice that, e.g. a 12 MiB
        // heap (12582912) gives 2097152 forwards and 4194304 backwards.
        if (maxMemory > 25165824) {
            valueSize = 5242880L
            valueSize2 = 1048576L
        } else {
            valueSize = maxMemory / 2 / 3
            valueSize2 = 2 * valueSize
        }
        ijkPlayer.setOption(1, "async-forwards-capacity", valueSize)
        ijkPlayer.setOption(1, "async-backwards-capacity", valueSize2)
        ijkPlayer.setOption(1, "user_agent", this.defaultUserAgent)
        ijkPlayer.setOption(1, "cache_file_close", 0)

        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 8 * 1024 * 1024)
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 120)

        // A cache path is set only when exactly one extra is passed and it is a String; any other
        // extras are ignored.
        if (extras.size == 1 && extras[0] is String) {
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_file_path", extras[0] as String)
        }

        return ijkPlayer
    }

    override fun releasePlayer(mediaPlayer: IMediaPlayer) {
        mediaPlayer.setOnPreparedListener(null)
        mediaPlayer.setOnErrorListener(null)
        mediaPlayer.setOnCompletionListener(null)
        mediaPlayer.setOnSeekCompleteListener(null)
        mediaPlayer.setOnBufferingUpdateListener(null)
        mediaPlayer.setOnInfoListener(null)
        // The native-invoke listener and resetListeners exist only on IjkMediaPlayer, so other
        // IMediaPlayer types get just the common listeners cleared.
        if (mediaPlayer is IjkMediaPlayer) {
            mediaPlayer.setOnNativeInvokeListener(null)
            mediaPlayer.resetListeners()
        }
        mediaPlayer.release()
    }

    companion object {
        val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PlayerCreatorImpl()
        }
    }
}
