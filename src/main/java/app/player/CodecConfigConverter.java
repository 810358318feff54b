/*
 * Copies codec settings between PlayerCodecConfig and PlayerState2 field by field; a null input
 * yields a default-constructed object.
 */
package app.player;

import com.bilibili.lib.media.resource.PlayerCodecConfig;

public class CodecConfigConverter {



    public static PlayerCodecConfig toCodecConfig(PlayerState2 settings) {
        PlayerCodecConfig config = new PlayerCodecConfig();
        if (settings != null) {
            try {
                // state is used as an index into Player.values(); an out-of-range index such as 99
                // throws and falls back to NONE.
                config.player = PlayerCodecConfig.Player.values()[settings.state];
            } catch (Exception e) {
                config.player = PlayerCodecConfig.Player.NONE;
            }
            config.useIjkMediaCodec = settings.ready;
            config.mode = settings.retries;
            config.type = settings.targetState;
        }
        return config;
    }



    public static PlayerState2 toSettings(PlayerCodecConfig config) {
        PlayerState2 settings = new PlayerState2();
        if (config != null) {
            // Only NONE and IJK_PLAYER set state, to 0 and 2; any other player leaves it at its
            // default.
            switch (config.player) {
                case NONE:
                    settings.state = 0;
                    break;
                case IJK_PLAYER:
                    settings.state = 2;
            }
            settings.ready = config.useIjkMediaCodec;
            settings.retries = config.mode;
            settings.targetState = config.type;
        }
        return settings;
    }
}
