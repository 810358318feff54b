package app.player;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.bilibili.app.lib.abtest.AbTestManager;
import com.bilibili.app.lib.abtest.TestVariable;
import com.bilibili.norraria.playercore.videoview.VideoViewHolder;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The live player's engine switches, each an A/B experiment that is on when its value is "1", and
 * the device's decoders as the engine is set up with them.
 */
public class PlayerConfig2 {

    /** Whether the engine's own live options are on; then the play URL is asked with ptype bit 2. */
    public static boolean isIjkOptionEnabled(Context context) {
        return isExperimentOn("live_ijk_option");
    }

    /** Whether the decoder is set up before the first frame, from the stream's type. */
    public static boolean isAsyncInitDecoderEnabled() {
        return isExperimentOn("live_ijk_async_init_decoder");
    }

    /** Whether the decoder starts from the stream headers that the play URL's answer carries. */
    public static boolean isExtradataEnabled() {
        return isExperimentOn("live_ijk_use_extradata");
    }

    private static boolean isExperimentOn(String name) {
        TestVariable variable = AbTestManager.getExperiment(name).getVariable();
        return variable != null && "1".equals(variable.getValue());
    }

    /** The options of every live player: hardware decoding and looping as the view holder asks. */
    public static void applyCommonOptions(IjkMediaPlayer player, VideoViewHolder holder, PlayerState2 config) {
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", holder.isHardwareDecode() ? 1 : 0);
        player.setLooping(holder.isLooping());
    }

    /** Whether HEVC streams may be decoded on this device; turned off once its decoder fails. */
    public static boolean isHevcEnabled(Context context) {
        return context.getSharedPreferences("live_player", Context.MODE_PRIVATE).getBoolean("hevc_enabled", true);
    }

    public static void setHevcEnabled(Context context, boolean enabled) {
        context.getSharedPreferences("live_player", Context.MODE_PRIVATE).edit().putBoolean("hevc_enabled", enabled).apply();
    }

    /** The first of the device's decoders for the type, or null. */
    public static String findCodecName(String mimeType) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        return info.getName();
                    }
                }
            }
        }
        return null;
    }

    /** Whether the device has a decoder of that name. */
    public static boolean isCodecSupported(String codecName) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder() && info.getName().equals(codecName)) {
                return true;
            }
        }
        return false;
    }
}
