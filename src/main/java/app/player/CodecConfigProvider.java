/*
 * Chooses player codec settings for a video, then a sequence of fallbacks. resolveCodecConfig
 * clears the bit flags and picks a config from the video mode, marking which of two stored IJK
 * configs (with and without media codec) it matches. adjustCodecConfig then returns the first
 * stored config whose bit is still clear and marks it, and an empty config once both are used. The
 * flags are per instance, while the stored configs are shared by all instances.
 */
package app.player;

import android.content.Context;
import android.util.SparseArray;

import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayerCodecConfig;

import tv.danmaku.biliplayer.basic.context.CodecConfigResolver;
import tv.danmaku.biliplayer.basic.context.VideoViewParams;

public class CodecConfigProvider implements CodecConfigResolver {
    /**
     * Keyed by flag bit. SparseArray keeps its keys sorted, so adjustCodecConfig tries key 1
     * (media codec on) before key 2 (media codec off).
     */
    private static final SparseArray<PlayerCodecConfig> codecConfigs = new SparseArray<>();

    private static final int FIRST_BIT_OFFSET = (1 << 0);
    private static final int SECOND_BIT_OFFSET = (1 << 1);

    static {
        codecConfigs.put(FIRST_BIT_OFFSET, createConfig(PlayerCodecConfig.Player.IJK_PLAYER, true));
        codecConfigs.put(SECOND_BIT_OFFSET, createConfig(PlayerCodecConfig.Player.IJK_PLAYER, false));
    }

    /**
     * Bit 1 marks the media-codec config as used; bit 2 marks the plain one.
     */
    private int flags = 0;

    private static PlayerCodecConfig createConfig(PlayerCodecConfig.Player player, boolean enabledMediaCodec) {
        PlayerCodecConfig config = new PlayerCodecConfig();
        config.player = player;
        config.useIjkMediaCodec = enabledMediaCodec;
        return config;
    }

    public CodecConfigProvider() {
        resetFlags();
    }

    @Override
    public PlayerCodecConfig resolveCodecConfig(Context context, VideoViewParams videoParams) {
        // Each resolve starts a new fallback sequence.
        resetFlags();
        return videoParams == null ? new PlayerCodecConfig() : resolveCodecConfig3(context, videoParams);
    }

    private PlayerCodecConfig resolveCodecConfig3(Context context, VideoViewParams videoParams) {
        MediaResource mediaResource = videoParams.getMediaResource();
        if (mediaResource == null) {
            return new PlayerCodecConfig();
        }
        // The media resource is prepared before the mode is read. Without a resource, an empty
        // config is returned and no flag is set.
        mediaResource.prepare();
        PlayerCodecConfig config = new PlayerCodecConfig();
        // Modes 1 and 2 start without the media codec and mark bit 2, so the next adjust returns
        // the media-codec config. Any other mode turns the media codec on, sets the flag on
        // videoParams and marks bit 1. Flags are then 1, the next adjust returns the plain config
        // and leaves flags at 3, and the adjust after that returns an empty config.
        switch (videoParams.mode) {
            case 1:
            case 2: {
                config.player = PlayerCodecConfig.Player.IJK_PLAYER;
                updateFlags(SECOND_BIT_OFFSET, SECOND_BIT_OFFSET);
                break;
            }
            default: {
                config.player = PlayerCodecConfig.Player.IJK_PLAYER;
                config.useIjkMediaCodec = true;
                videoParams.flag = true;
                updateFlags(FIRST_BIT_OFFSET, FIRST_BIT_OFFSET);
                break;
            }
        }
        return config;
    }

    @Override
    public PlayerCodecConfig adjustCodecConfig(VideoViewParams videoParams, PlayerCodecConfig config) {
        if (videoParams == null || videoParams.getMediaResource() == null) {
            return new PlayerCodecConfig();
        }
        if (config != null) {
            // The stored instance itself is returned, so changing it changes what every later
            // caller gets.
            for (int i = 0; i < codecConfigs.size(); i++) {
                int flag = codecConfigs.keyAt(i);
                if (!isFlagSet(flag)) {
                    PlayerCodecConfig codecConfig = codecConfigs.valueAt(i);
                    updateFlags(flag, flag);
                    return codecConfig;
                }
            }
            return new PlayerCodecConfig();
        }
        return new PlayerCodecConfig();
    }

    private void updateFlags(int flag, int offset) {
        // Copies the bits selected by offset from flag and keeps all other bits. For example,
        // flags 2 with flag and offset both 1 gives 1 | 2 = 3.
        flags = flag & offset | flags & ~offset;
    }

    private boolean isFlagSet(int flag) {
        // True only when every bit of flag is set.
        return (flags & flag) == flag;
    }

    private void resetFlags() {
        flags = 0;
    }
}
