/*
 * Carries a video's size, sample aspect ratio parts and media details, plus a cached ratio that
 * update clears whenever one of those values changes. The static helpers turn a MediaInfo into a
 * short decoder label naming the decoder family and its implementation, with one line per
 * component on ijkplayer's MediaCodec path.
 */
package app.player;

import android.text.TextUtils;

import java.util.Locale;

import tv.danmaku.ijk.media.player.MediaInfo;

public class VideoInfo {
    public int width;
    public int height;
    public int sarNum;
    public int sarDen;
    public String description;
    public MediaInfo mediaInfo;
    /**
     * NaN means not yet computed; nothing in this class fills it.
     */
    public float ratio = Float.NaN;

    // any changed value resets ratio to NaN
    public void update(int width, int height, int sarNum, int sarDen) {
        if (this.width != width) {
            this.width = width;
            ratio = Float.NaN;
        }
        if (this.height != height) {
            this.height = height;
            ratio = Float.NaN;
        }
        if (this.sarNum != sarNum) {
            this.sarNum = sarNum;
            ratio = Float.NaN;
        }
        if (this.sarDen != sarDen) {
            this.sarDen = sarDen;
            ratio = Float.NaN;
        }
    }

    public static String getDecoderInfo(MediaInfo info) {
        // Null info gives N/A. extra is passed as null here, so only the decoder and its
        // implementation are shown.
        return info == null ? "N/A" : formatDecoderInfo(info, null, info.mVideoDecoder, info.mVideoDecoderImpl, true);
    }

    private static String formatDecoderInfo(MediaInfo info, String extra, String decoder, String decoderImpl,
            boolean appendExtra) {
        String result;
        if (TextUtils.isEmpty(decoder)) {
            result = "N/A";
        } else {
            // Examples: avcodec with an empty implementation gives "AVCodec: SW"; mediacodec with
            // no player name gives "Android: " followed by the implementation; mediacodec under
            // any other player name keeps the decoder text as given.
            if (decoder.equalsIgnoreCase("mediacodec")) {
                if (TextUtils.isEmpty(info.mMediaPlayerName)) {
                    decoder = "Android";
                } else if (info.mMediaPlayerName.equalsIgnoreCase("ijkplayer")) {
                    // ijkplayer's MediaCodec gets its own multi-line format below.
                    return formatIjkMediaCodecInfo(extra, decoderImpl);
                }
            } else if (decoder.equalsIgnoreCase("avcodec")) {
                decoder = "AVCodec";
            }
            StringBuilder builder = new StringBuilder();
            builder.append(decoder).append(": ");
            if (TextUtils.isEmpty(decoderImpl)) {
                builder.append("SW");
            } else {
                builder.append(decoderImpl);
                // extra is added only for an implementation whose lowercase name contains "hw".
                if (appendExtra && !TextUtils.isEmpty(extra)
                        && decoderImpl.toLowerCase(Locale.getDefault()).contains("hw")) {
                    builder.append("\n  + ").append(extra);
                }
            }
            result = builder.toString();
        }
        return result;
    }

    private static String formatIjkMediaCodecInfo(String extra, String decoderImpl) {
        StringBuilder builder = new StringBuilder("MediaCodec");
        builder.append(": V3-HW");
        if (!TextUtils.isEmpty(decoderImpl)) {
            // Example: an implementation of "a, b,," gives "MediaCodec: V3-HW" followed by "\n  +
            // a" and "\n  + b", with blank parts dropped.
            String[] parts = decoderImpl.split(",");
            for (String part : parts) {
                String trimmed = part.trim();
                if (!TextUtils.isEmpty(trimmed)) {
                    builder.append("\n  + ");
                    builder.append(trimmed);
                }
            }
        }
        if (!TextUtils.isEmpty(extra)) {
            builder.append("\n  + ").append(extra);
        }
        return builder.toString();
    }
}
