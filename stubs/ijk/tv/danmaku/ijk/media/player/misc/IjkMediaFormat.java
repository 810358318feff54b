/*
 * Stand-in for the app maker's media engine (tv.danmaku.ijk, a native player that is not rebuilt
 * here): a stream's format, read by key for the media info dialog.
 */
package tv.danmaku.ijk.media.player.misc;

import java.util.Locale;

import tv.danmaku.ijk.media.player.IjkMediaMeta;

public class IjkMediaFormat {

    private final IjkMediaMeta.IjkStreamMeta stream;

    public IjkMediaFormat(IjkMediaMeta.IjkStreamMeta stream) {
        this.stream = stream;
    }

    /** "ijk-profile-level-ui" (profile and level) or "ijk-pixel-format-ui"; "N/A" when unknown, null for another key. */
    public String getString(String key) {
        if ("ijk-profile-level-ui".equals(key)) {
            if (stream == null || stream.mCodecProfile == null) {
                return "N/A";
            }
            return stream.mCodecLevel <= 0 ? stream.mCodecProfile
                    : String.format(Locale.US, "%s Profile Level %.1f", stream.mCodecProfile, stream.mCodecLevel / 10.0f);
        }
        if ("ijk-pixel-format-ui".equals(key)) {
            return stream == null || stream.mPixelFormat == null ? "N/A" : stream.mPixelFormat;
        }
        return null;
    }
}
