package app.player;

import android.content.Context;

import com.bilibili.lib.blconfig.BLConfig;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IjkMediaConfigParams;
import tv.danmaku.videoplayer.core.videoview.MediaInfoProvider;

/**
 * The media engine's options for a video item, from the app's online config ("ijkplayer.*" keys)
 * with the engine's defaults.
 */
public final class IjkOptionsHelper {

    private IjkOptionsHelper() {
    }

    private static String value(String key, String defValue) {
        String v = BLConfig.requireValueConfig().get("ijkplayer." + key, defValue);
        return v != null ? v : defValue;
    }

    private static long longValue(String key, long defValue) {
        try {
            return Long.parseLong(value(key, String.valueOf(defValue)));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    private static boolean enabled(String key, boolean defValue) {
        return "1".equals(value(key, defValue ? "1" : "0"));
    }

    /** A live item starts as soon as it is prepared; a video waits for the player's start. */
    public static void applyToConfig(IjkMediaConfigParams config, MediaInfoProvider provider) {
        config.mStartOnPrepared = provider.isLive();
    }

    public static long getTcpConnectTimeout() {
        return longValue("tcp_connect_timeout", 15000L);
    }

    public static long getTcpReadWriteTimeout() {
        return longValue("tcp_read_write_timeout", 15000L);
    }

    public static boolean isDecodeSwitchEnabled() {
        return enabled("decode_switch", true);
    }

    public static String getCodecFakeName() {
        return value("codec_fake_name", "");
    }

    public static boolean getIjkVodNewFindStreamInfo() {
        return enabled("vod_new_find_stream_info", false);
    }

    public static boolean getIjkLiveNewFindStreamInfo() {
        return enabled("live_new_find_stream_info", false);
    }

    public static boolean isH265Enabled(Context context) {
        return enabled("h265", false);
    }

    public static boolean isVariableBufferEnabled() {
        return enabled("variable_buffer", false);
    }

    public static int getVariableValue() {
        return (int) longValue("variable_value", 0L);
    }

    /** The options the tracker reports with each item. */
    public static Map<String, String> getTrackerOptions() {
        Map<String, String> options = new HashMap<>();
        options.put("tcp_connect_timeout", String.valueOf(getTcpConnectTimeout()));
        options.put("tcp_read_write_timeout", String.valueOf(getTcpReadWriteTimeout()));
        options.put("decode_switch", String.valueOf(isDecodeSwitchEnabled()));
        return options;
    }
}
