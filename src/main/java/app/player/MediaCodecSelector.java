package app.player;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The decoder that a live player asks for each stream type: the one set for the type, or else the
 * device's first decoder of it.
 */
public class MediaCodecSelector implements IjkMediaPlayer.OnMediaCodecSelectListener {
    private final Map<String, String> defaultCodecs = new ArrayMap<>();

    public MediaCodecSelector(Context context) {
    }

    /** The decoder set for the type, or null. */
    public String getDefaultCodecName(String mimeType) {
        return defaultCodecs.get(mimeType);
    }

    public void setDefaultCodecName(String mimeType, String codecName) {
        defaultCodecs.put(mimeType, codecName);
    }

    @Override
    public String onMediaCodecSelect(IMediaPlayer mp, String mimeType, int profile, int level) {
        String name = getDefaultCodecName(mimeType);
        return name != null ? name : PlayerConfig2.findCodecName(mimeType);
    }
}
