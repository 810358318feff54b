/*
 * Declares two operations for codec configs: building one from a context and video params, and
 * adjusting an existing one for given params.
 */
package com.bilibili.norraria.blps.playerwrapper.context;

import android.content.Context;

import com.bilibili.lib.media.resource.PlayerCodecConfig;

public interface CodecConfigResolver {
    PlayerCodecConfig resolveCodecConfig(Context context, VideoViewParams params);

    PlayerCodecConfig adjustCodecConfig(VideoViewParams params, PlayerCodecConfig playerCodecConfig);
}
