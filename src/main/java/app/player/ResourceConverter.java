/*
 * Copies fields between the media library's PlayIndex, Segment and PlayerCodecConfig types and the
 * PluginInfo, PluginItem and PlayerState2 types. The two index conversions return null for null
 * input, and convertPlayIndex runs convertSegment on each segment. The two codec conversions
 * always return a new object, left at its defaults when the input is null.
 */
package app.player;

import com.bilibili.norraria.blps.playerwrapper.context.ResolveResourceParams;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.media.resource.PlayerCodecConfig;
import com.bilibili.lib.media.resource.Segment;

public class ResourceConverter {
    public static PluginInfo convertPlayIndex(PlayIndex playIndex) {
        PluginInfo plugin = null;
        if (playIndex != null) {
            plugin = new PluginInfo();
            plugin.title = playIndex.typeTag;
            plugin.path = playIndex.from;
            plugin.url = playIndex.singleUrl;
            plugin.md5 = playIndex.description;
            plugin.abi = playIndex.userAgent;
            plugin.size = playIndex.videoCodecId;
            // The state is derived from the typeTag just copied into title.
            plugin.setState(ResolveResourceParams.getQualityFromTypeTag(plugin.title));
            if (playIndex.segments != null) {
                for (Segment s : playIndex.segments) {
                    // Null segments are skipped, so items can hold fewer entries than segments.
                    if (s != null) {
                        plugin.items.add(convertSegment(s));
                    }
                }
            }
        }
        return plugin;
    }

    public static PluginItem convertSegment(Segment segment) {
        PluginItem item = null;
        if (segment != null) {
            item = new PluginItem();
            item.name = segment.url;
            item.count = segment.duration;
        }
        return item;
    }

    public static PlayerCodecConfig toCodecConfig(PlayerState2 state) {
        PlayerCodecConfig config = new PlayerCodecConfig();
        if (state != null) {
            try {
                // Treats state as an index into Player.values(); a negative or too-large value
                // throws and falls back to NONE.
                config.player = PlayerCodecConfig.Player.values()[state.state];
            } catch (Exception e) {
                config.player = PlayerCodecConfig.Player.NONE;
            }
            config.useIjkMediaCodec = state.ready;
            config.mode = state.retries;
            config.type = state.targetState;
        }
        return config;
    }

    public static PlayerState2 fromCodecConfig(PlayerCodecConfig config) {
        PlayerState2 state = new PlayerState2();
        if (config != null) {
            // Only NONE and IJK_PLAYER are mapped, to 0 and 2; any other player leaves state as
            // PlayerState2 constructed it.
            switch (config.player) {
                case NONE:
                    state.state = 0;
                    break;
                case IJK_PLAYER:
                    state.state = 2;
                    break;
                default:
                    break;
            }
            state.ready = config.useIjkMediaCodec;
            state.retries = config.mode;
            state.targetState = config.type;
        }
        return state;
    }
}
