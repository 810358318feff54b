/*
 * Singleton factory that builds an IjkMediaPlayer set up for audio-only playback and tears one
 * down. createPlayer applies the shared play speed, disables the video stream and mediacodec,
 * whitelists protocols, and sizes the async cache buffers from the heap limit. An optional single
 * String argument sets the segment cache path. releasePlayer clears the player's listeners before
 * releasing it.
 */
package com.bilibili.opd.app.bizcommon.mediaplayer;

import android.content.Context;
import android.support.annotation.NonNull;

import common.PlayerConfig;
import common.PlayerFactory;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkPlayerFactory implements PlayerFactory {
    private IjkPlayerFactory() {
    }

    private static volatile IjkPlayerFactory instance;

    /**
     * Double-checked locking on the volatile field creates at most one factory, even under
     * concurrent calls.
     */
    public static IjkPlayerFactory getInstance() {
        if (instance == null) {
            synchronized (IjkPlayerFactory.class) {
                if (instance == null) {
                    instance = new IjkPlayerFactory();
                }
            }
        }
        return instance;
    }

    @Override
    public IMediaPlayer createPlayer(Context context, PlayerConfig config, Object... args) {
        IjkMediaPlayer mediaPlayer = new IjkMediaPlayer(context);

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 0);

        // The speed is read from PlaySpeedManager once, at creation; this factory applies no later
        // speed change.
        mediaPlayer.setSpeed(PlaySpeedManager.getInstance().getSpeed());
        //不使用OpenSL ES输出音频
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"opensles", 0L);
        //关闭mediacodec API，直接使用FFmpeg解码器
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"mediacodec", 0L);
        //准备完成后不自动开始播放
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"start-on-prepared", 0);
        //关闭视频流
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"vn", 1);

        //可用的protocol白名单
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "protocol_whitelist",
                "quic,ijkio,async,cache,crypto,file,http,https,ijkhttphook,ijkinject,ijklivehook,ijklongurl,ijksegment,ijktcphook,pipe,rtp,tcp,tls,udp,ijkurlhook,data");

        // 按可用内存确定异步缓存的前向/后向容量
        long maxMem = Runtime.getRuntime().maxMemory();

        long asyncForwardsCapacity;
        long asyncBackwardsCapacity;
        // Above 24 MiB of heap the caps are fixed at 5 MiB forward and 1 MiB backward; otherwise
        // forward is a sixth of the heap and backward twice that, e.g. an 18 MiB heap gives 3 MiB
        // forward and 6 MiB backward.
        if (maxMem > 24L * 1024 * 1024) {
            asyncForwardsCapacity = 5 * 1024 * 1024;
            asyncBackwardsCapacity = 1024 * 1024;
        } else {
            asyncForwardsCapacity = maxMem / 2 / 3;
            asyncBackwardsCapacity = asyncForwardsCapacity * 2;
        }

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "async-forwards-capacity",
                asyncForwardsCapacity);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "async-backwards-capacity",
                asyncBackwardsCapacity);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "user_agent",
                "Bilibili Freedoooooom/MarkII");

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_file_close", 0);

        // 限制最大缓冲区大小
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 1024 * 1024 * 8);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 120);


        // Any other argument shape, such as several arguments or a non-String one, is ignored.
        if (args != null && args.length == 1 && args[0] instanceof String) {
            // 设置分段缓存的路径
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                    "cache_file_path",
                    (String) args[0]);
        }

        return mediaPlayer;
    }

    @Override
    public void releasePlayer(@NonNull final IMediaPlayer player) {
        //释放资源,解除对播放器的监听引用
        player.setOnPreparedListener(null);
        player.setOnErrorListener(null);
        player.setOnCompletionListener(null);
        player.setOnSeekCompleteListener(null);
        player.setOnBufferingUpdateListener(null);
        player.setOnInfoListener(null);

        // The native invoke listener and resetListeners exist only on IjkMediaPlayer, so they are
        // cleared only for that type.
        if (player instanceof IjkMediaPlayer) {
            ((IjkMediaPlayer) player).setOnNativeInvokeListener(null);
            ((IjkMediaPlayer) player).resetListeners();
        }

        player.release();

    }
}
