/*
 * Picks player codec configs. Every resolve chooses the IJK player: source types 1 and 2 leave
 * useIjkMediaCodec unset, while other types turn it on and force mAutoPlay. Each resolve resets
 * usedSlots and then marks one of two slots. adjustCodecConfig hands out the preset of the lowest
 * unused slot, so a later adjustment gets the other preset, and default configs once both slots
 * are taken.
 */
package app.player;

import android.content.Context;
import android.util.SparseArray;

import com.bilibili.norraria.blps.playerwrapper.context.CodecConfigResolver;
import com.bilibili.norraria.blps.playerwrapper.context.VideoViewParams;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayerCodecConfig;

public class PlayerCodecSelector implements CodecConfigResolver {

    private static final int SLOT_1 = 0x1;
    private static final int SLOT_2 = 0x2;
    /**
     * Two presets keyed by slot bit and shared by all instances; adjustCodecConfig returns these
     * objects themselves.
     */
    private static final SparseArray<PlayerCodecConfig> codecConfigs = new SparseArray();

    /**
     * Per-instance bitmask of the slots taken since the last reset.
     */
    private int usedSlots = 0;

    static {
        codecConfigs.put(SLOT_1, createConfig(PlayerCodecConfig.Player.IJK_PLAYER, true));
        codecConfigs.put(SLOT_2, createConfig(PlayerCodecConfig.Player.IJK_PLAYER, false));
    }

    private static PlayerCodecConfig createConfig(PlayerCodecConfig.Player playerType, boolean useIjkMediaCodec) {
        PlayerCodecConfig config = new PlayerCodecConfig();
        config.player = playerType;
        config.useIjkMediaCodec = useIjkMediaCodec;
        return config;
    }

    public PlayerCodecSelector() {
        resetSlots();
    }

    /**
     * Same selection as resolveConfigFromResource, but without requiring a MediaResource. Null
     * params give a default config with no slot marked.
     */
    public PlayerCodecConfig resolveConfig(VideoViewParams params) {
        PlayerCodecConfig config;
        resetSlots();
        if (params == null) {
            config = new PlayerCodecConfig();
        } else {
            config = new PlayerCodecConfig();
            switch (params.mSourceType) {
                case 1:
                case 2:
                    config.player = PlayerCodecConfig.Player.IJK_PLAYER;
                    markSlot(SLOT_2, SLOT_2);
                    break;
                default:
                    config.player = PlayerCodecConfig.Player.IJK_PLAYER;
                    config.useIjkMediaCodec = true;
                    // Writes into the caller's params.
                    params.mAutoPlay = true;
                    markSlot(SLOT_1, SLOT_1);
                    break;
            }
        }

        return config;
    }

    @Override
    public PlayerCodecConfig resolveCodecConfig(Context context, VideoViewParams params) {
        PlayerCodecConfig config;
        resetSlots();
        if (params == null) {
            config = new PlayerCodecConfig();
        } else {
            config = resolveConfigFromResource(context, params);
        }

        return config;
    }

    /**
     * A missing MediaResource gives a default config with no slot marked.
     */
    private PlayerCodecConfig resolveConfigFromResource(Context context, VideoViewParams params) {
        PlayerCodecConfig config;
        MediaResource mediaResource = params.getMediaResource();
        if (mediaResource == null) {
            config = new PlayerCodecConfig();
        } else {
            mediaResource.getPlayIndex();
            config = new PlayerCodecConfig();
            switch (params.mSourceType) {
                case 1:
                case 2:
                    config.player = PlayerCodecConfig.Player.IJK_PLAYER;
                    markSlot(SLOT_2, SLOT_2);
                    break;
                default:
                    config.player = PlayerCodecConfig.Player.IJK_PLAYER;
                    config.useIjkMediaCodec = true;
                    params.mAutoPlay = true;
                    markSlot(SLOT_1, SLOT_1);
                    break;
            }

        }

        return config;
    }

    /**
     * Example: after a resolve for source type 1, usedSlots is 2. Keys are scanned in ascending
     * order and slot 1 is free, so its preset (useIjkMediaCodec true) is returned and usedSlots
     * becomes 3. The next call finds both slots used and returns a fresh default config. Null
     * params, resource or input codec return a default without touching the slots.
     */
    @Override
    public PlayerCodecConfig adjustCodecConfig(VideoViewParams params, PlayerCodecConfig inputCodec) {
        PlayerCodecConfig outputCodec;
        if (params != null && params.getMediaResource() != null) {
            if (inputCodec == null) {
                outputCodec = new PlayerCodecConfig();
            } else {
                outputCodec = new PlayerCodecConfig();
                for (int i = 0; i < codecConfigs.size(); i++) {
                    int slot = codecConfigs.keyAt(i);
                    if (!isSlotUsed(slot)) {
                        outputCodec = codecConfigs.valueAt(i);
                        markSlot(slot, slot);
                        break;
                    }
                }
            }
        } else {
            outputCodec = new PlayerCodecConfig();
        }

        return outputCodec;
    }

    private void markSlot(int slot, int mask) {
        // Replaces the mask bits with those of slot. With slot equal to mask, as in every call
        // here, it simply sets them: usedSlots of 2 with markSlot(1, 1) becomes 3.
        usedSlots = (usedSlots & ~mask | slot & mask);
    }

    private boolean isSlotUsed(int slot) {
        // True only when all bits of slot are set.
        return (usedSlots & slot) == slot;
    }

    private void resetSlots() {
        usedSlots = 0;
    }
}
