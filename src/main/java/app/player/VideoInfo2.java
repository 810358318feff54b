/*
 * Holds the current video size, sample aspect ratio and decoder metadata, and turns them into
 * display strings. The size setters reset aspectRatio to NaN whenever any stored value actually
 * changes. The text getters return "N/A" when the size or mediaInfo is missing. Decoder text comes
 * from buildDecoderInfo, which passes MediaCodec decoders under ijkplayer on to
 * buildMediaCodecInfo.
 */
package app.player;

import android.text.TextUtils;

import java.util.Locale;

import tv.danmaku.ijk.media.player.MediaInfo;

@SuppressWarnings("WeakerAccess")
public class VideoInfo2 {
    public int videoWidth;
    public int videoHeight;
    public int sarNum;
    public int sarDen;

    /**
     * NaN until set from outside; reset to NaN by either setter whenever the size or SAR changes.
     */
    public float aspectRatio = Float.NaN;
    public String extraInfo;
    public MediaInfo mediaInfo;

    /**
     * Equal values leave aspectRatio alone: passing the stored 1920, 1080, 1, 1 again keeps it,
     * while a new height alone resets it.
     */
    public void setVideoSizeAndSar(int width, int height, int num, int den) {
        if (videoWidth != width) {
            videoWidth = width;
            aspectRatio = Float.NaN;
        }

        if (videoHeight != height) {
            videoHeight = height;
            aspectRatio = Float.NaN;
        }

        if (sarNum != num) {
            sarNum = num;
            aspectRatio = Float.NaN;
        }

        if (sarDen != den) {
            sarDen = den;
            aspectRatio = Float.NaN;
        }
    }

    /**
     * Same as setVideoSizeAndSar, but the stored SAR is kept.
     */
    public void setVideoSize(int width, int height) {
        if (videoWidth != width) {
            videoWidth = width;
            aspectRatio = Float.NaN;
        }

        if (videoHeight != height) {
            videoHeight = height;
            aspectRatio = Float.NaN;
        }
    }

    /**
     * Example: 1920 by 1080 with SAR 1:1 gives "1920x1080 [SAR 1:1]"; a zero or negative dimension
     * gives "N/A". Locale.US keeps the digits in ASCII.
     */
    public final String getResolutionText() {
        return videoWidth > 0 && videoHeight > 0
                ? String.format(Locale.US, "%dx%d [SAR %d:%d]", videoWidth, videoHeight, sarNum, sarDen)
                : "N/A";
    }

    public final String getPlayerName() {
        if (mediaInfo == null || TextUtils.isEmpty(mediaInfo.mMediaPlayerName)) {
            return "N/A";
        }

        // Matched ignoring case, so "IjkPlayer" also gets the "V3: " prefix; other names are
        // returned as stored.
        if (mediaInfo.mMediaPlayerName.equalsIgnoreCase("ijkplayer")) {
            return "V3: ijkplayer";
        }

        return mediaInfo.mMediaPlayerName;
    }

    public final String getVideoDecoderInfo() {
        if (mediaInfo == null) return "N/A";

        return buildDecoderInfo(mediaInfo, extraInfo, mediaInfo.mVideoDecoder, mediaInfo.mVideoDecoderImpl, true);
    }

    public final String getAudioDecoderInfo() {
        if (mediaInfo == null) return "N/A";

        return buildDecoderInfo(mediaInfo, extraInfo, mediaInfo.mAudioDecoder, mediaInfo.mAudioDecoderImpl, false);
    }

    /**
     * Example: decoder "avcodec" with an empty implementation gives "AVCodec: SW"; an empty
     * decoder gives "N/A".
     */
    private static String buildDecoderInfo(MediaInfo mediaInfo,
                                           String extraInfo,
                                           String decoder,
                                           String implementation,
                                           boolean addExtraInfo) {
        if (TextUtils.isEmpty(decoder)) return "N/A";

        String primaryTag;
        if (decoder.equalsIgnoreCase("mediacodec")) {
            // An empty player name labels a mediacodec decoder "Android"; under a named player
            // other than ijkplayer, the decoder keeps its own spelling as the tag.
            if (TextUtils.isEmpty(mediaInfo.mMediaPlayerName)) {
                primaryTag = "Android";
            } else {
                if (mediaInfo.mMediaPlayerName.equalsIgnoreCase("ijkplayer")) {
                    return buildMediaCodecInfo(extraInfo, implementation);
                }

                primaryTag = decoder;
            }
        } else if (decoder.equalsIgnoreCase("avcodec")) {
            primaryTag = "AVCodec";
        } else {
            primaryTag = decoder;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(primaryTag).append(": ");
        if (TextUtils.isEmpty(implementation)) {
            sb.append("SW");
        } else {
            sb.append(implementation);
            if (addExtraInfo && !TextUtils.isEmpty(extraInfo)) {
                // Extra info is added only for the video decoder and only when the implementation
                // contains "hw" in any case, so "HW" qualifies.
                if (implementation.toLowerCase(Locale.getDefault()).contains("hw")) {
                    sb.append("\n  + ").append(extraInfo);
                }
            }
        }

        return sb.toString();
    }

    /**
     * Example: implementation "a, ,b" gives "MediaCodec: V3-HW", then "a" and "b" on indented
     * lines; blank items are dropped. Unlike the general path, extraInfo is appended here even for
     * the audio decoder.
     */
    private static String buildMediaCodecInfo(String extraInfo, String implementation) {
        StringBuilder sb = new StringBuilder("MediaCodec");

        sb.append(": ").append("V3-HW");
        if (!TextUtils.isEmpty(implementation)) {
            String[] items = implementation.split(",");
            for (String item : items) {
                item = item.trim();
                if (!TextUtils.isEmpty(item)) {
                    sb.append("\n  + ").append(item);
                }
            }
        }

        if (!TextUtils.isEmpty(extraInfo)) {
            sb.append("\n  + ").append(extraInfo);
        }

        return sb.toString();
    }
}
