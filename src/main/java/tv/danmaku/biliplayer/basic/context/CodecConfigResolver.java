/*
 * Declares two ways to get a PlayerCodecConfig for video params: building one with a Context, or
 * adjusting an existing one.
 */
package tv.danmaku.biliplayer.basic.context;

import android.content.Context;

import com.bilibili.lib.media.resource.PlayerCodecConfig;

public interface CodecConfigResolver {
    PlayerCodecConfig adjustCodecConfig(VideoViewParams videoViewParams, PlayerCodecConfig playerCodecConfig);

    PlayerCodecConfig resolveCodecConfig(Context context, VideoViewParams videoViewParams);
}
