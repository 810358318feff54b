/*
 * Stand-in for the app maker's media engine (tv.danmaku.ijk, a native player that is not rebuilt
 * here): the metadata of the open media, as the player reads it.
 */
package tv.danmaku.ijk.media.player;

import java.util.Locale;

public class IjkMediaMeta {
    public IjkStreamMeta mVideoStream;
    public IjkStreamMeta mAudioStream;
    public long mDurationUS;

    /** The duration as mm:ss (h:mm:ss from an hour), "N/A" when unknown. */
    public String getDurationInline() {
        if (mDurationUS <= 0) {
            return "N/A";
        }
        long seconds = (mDurationUS + 5000) / 1000000;
        long hours = seconds / 3600;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static class IjkStreamMeta {
        public int mIndex;
        public String mType;
        public String mCodecName;
        public String mCodecLongName;
        public long mBitrate;
        public int mFpsNum;
        public int mFpsDen;
        public int mWidth;
        public int mHeight;
        public int mSampleRate;
        public long mChannelLayout;
        public String mCodecProfile;
        public int mCodecLevel;
        public String mPixelFormat;

        public String getResolutionInline() {
            return mWidth <= 0 || mHeight <= 0 ? "N/A" : mWidth + " x " + mHeight;
        }

        public String getBitrateInline() {
            if (mBitrate <= 0) {
                return "N/A";
            }
            return mBitrate < 1000 ? mBitrate + " bit/s" : String.format(Locale.US, "%d kb/s", mBitrate / 1000);
        }

        public String getSampleRateInline() {
            return mSampleRate <= 0 ? "N/A" : mSampleRate + " Hz";
        }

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
