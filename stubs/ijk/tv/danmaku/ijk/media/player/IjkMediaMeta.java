/*
 * Stand-in for the app maker's media engine (tv.danmaku.ijk, a native player that is not rebuilt
 * here): the metadata of the open media, as the player reads it.
 */
package tv.danmaku.ijk.media.player;

import java.util.Locale;

public class IjkMediaMeta {
    public IjkStreamMeta mVideoStream;
    public IjkStreamMeta mAudioStream;

    public static class IjkStreamMeta {
        public String mType;
        public String mCodecName;
        public String mCodecLongName;
        public long mBitrate;
        public int mFpsNum;
        public int mFpsDen;

        public String getCodecLongNameInline() {
            if (mCodecLongName != null && mCodecLongName.length() > 0) {
                return mCodecLongName;
            }
            return mCodecName != null && mCodecName.length() > 0 ? mCodecName : "N/A";
        }

        public String getFpsInline() {
            if (mFpsNum <= 0 || mFpsDen <= 0) {
                return "N/A";
            }
            return String.format(Locale.US, "%.2f", ((float) mFpsNum) / mFpsDen);
        }
    }
}
