/*
 * Chooses the codec configuration for a video and hands out alternative configurations one at a
 * time. A bit set in flags records which of the two prebuilt configs, keyed 1 and 2, counts as
 * used: resolveCodecConfig clears the set and marks the key matching its initial choice, and each
 * adjustCodecConfig call returns the first unmarked prebuilt config and marks it. The flags belong
 * to the instance, so resolve should precede adjust for each video.
 */
package app.player;

import android.content.Context;
import android.util.SparseArray;

import com.bilibili.norraria.blps.playerwrapper.context.CodecConfigResolver;
import com.bilibili.norraria.blps.playerwrapper.context.VideoViewParams;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayerCodecConfig;

public class PlayerCodecConfigProvider implements CodecConfigResolver {

    /**
     * Shared by all instances; adjustCodecConfig returns these objects themselves, so a change
     * made by a caller persists for later calls.
     */
    private static final SparseArray<PlayerCodecConfig> codecConfigs = new SparseArray<>();
    private int flags = 0;

    static {
        // The second argument is stored in useIjkMediaCodec, not in player; both entries use IJK_PLAYER.
        codecConfigs.put(1, createCodecConfig(PlayerCodecConfig.Player.IJK_PLAYER, true));
        codecConfigs.put(2, createCodecConfig(PlayerCodecConfig.Player.IJK_PLAYER, false));
    }

    private static PlayerCodecConfig createCodecConfig(PlayerCodecConfig.Player player, boolean isIjk) {
        PlayerCodecConfig codecConfig = new PlayerCodecConfig();
        codecConfig.player = player;
        codecConfig.useIjkMediaCodec = isIjk;
        return codecConfig;
    }


    public PlayerCodecConfigProvider() {
        resetFlags();
    }


    @Override
    public PlayerCodecConfig resolveCodecConfig(Context context, VideoViewParams videoViewParams) {
        resetFlags();
        return videoViewParams == null ? new PlayerCodecConfig() : resolveCodecConfig2(context, videoViewParams);
    }

    private PlayerCodecConfig resolveCodecConfig2(Context context, VideoViewParams videoViewParams) {
        PlayerCodecConfig playerCodecConfig;
        MediaResource mediaResource = videoViewParams.getMediaResource();

        if (mediaResource == null) {
            playerCodecConfig = new PlayerCodecConfig();
        } else {
            mediaResource.getQuality();
            playerCodecConfig = new PlayerCodecConfig();

            switch (videoViewParams.mVideoCodecId) {
                case 1:
                case 2:
                    playerCodecConfig.player = PlayerCodecConfig.Player.IJK_PLAYER;
                    // Codec ids 1 and 2 mark key 2 as used, so the first adjustment falls back to
                    // key 1, the config with useIjkMediaCodec true.
                    updateFlags(2, 2);
                    break;
                default:
                    playerCodecConfig.player = PlayerCodecConfig.Player.IJK_PLAYER;
                    playerCodecConfig.useIjkMediaCodec = true;
                    // Any other codec id enables the media codec and auto play and marks key 1, so
                    // adjustment moves on to key 2.
                    videoViewParams.mAutoPlay = true;
                    updateFlags(1, 1);
                    break;
            }
        }
        return playerCodecConfig;
    }

    @Override
    public PlayerCodecConfig adjustCodecConfig(VideoViewParams videoViewParams, PlayerCodecConfig lastPlayerCodecConfig) {
        PlayerCodecConfig playerCodecConfig;
        if (videoViewParams == null || videoViewParams.getMediaResource() == null) {
            playerCodecConfig = new PlayerCodecConfig();
        } else if (lastPlayerCodecConfig != null) {
            playerCodecConfig = new PlayerCodecConfig();

            // take the first config whose flag has not been tried yet
            for (int i = 0, size = codecConfigs.size(); i < size; ++i) {
                int key = codecConfigs.keyAt(i);
                if (!isFlagSet(key)) {
                    playerCodecConfig = codecConfigs.valueAt(i);
                    updateFlags(key, key);
                    break;
                }
            }
        } else {
            playerCodecConfig = new PlayerCodecConfig();
        }
        return playerCodecConfig;
    }

    private void updateFlags(int flags, int mask) {
        // Replaces only the bits in mask; with flags at 2, updateFlags(1, 1) gives (2 & ~1) | 1 =
        // 3.
        this.flags = (this.flags & ~mask) | (flags & mask);
    }

    private boolean isFlagSet(int flag) {
        // True only when every bit of flag is already set.
        return (flags & flag) == flag;
    }

    private void resetFlags() {
        flags = 0;
    }

}
