/*
 * Stand-in for the app maker's media engine (tv.danmaku.ijk, a native player that is not rebuilt
 * here): the streams and segments of one playable item, as the app hands them to the engine.
 */
package tv.danmaku.ijk.media.player;

import java.util.ArrayList;
import java.util.List;

public class IjkMediaAsset {
    public enum VideoCodecType {
        UNKNOWN, H264, H265
    }

    public enum StreamType {
        NORMAL, DASH_VIDEO, DASH_AUDIO
    }

    private final List<MediaAssetStream> mStreams;
    private final int mDefaultVideoQuality;
    private final int mDefaultAudioQuality;

    private IjkMediaAsset(List<MediaAssetStream> streams, int defaultVideoQuality, int defaultAudioQuality) {
        mStreams = streams;
        mDefaultVideoQuality = defaultVideoQuality;
        mDefaultAudioQuality = defaultAudioQuality;
    }

    public List<MediaAssetStream> getStreams() {
        return mStreams;
    }

    public static class Builder {
        private final List<MediaAssetStream> mStreams;
        private final int mVideoQuality;
        private final int mAudioQuality;

        public Builder(List<MediaAssetStream> streams, int defaultVideoQuality, int defaultAudioQuality) {
            mStreams = streams == null ? new ArrayList<MediaAssetStream>() : new ArrayList<>(streams);
            mVideoQuality = defaultVideoQuality;
            mAudioQuality = defaultAudioQuality;
        }

        public IjkMediaAsset build() {
            return new IjkMediaAsset(mStreams, mVideoQuality, mAudioQuality);
        }
    }

    public static class MediaAssertSegment {
        public final String mUrl;
        public final int mDuration;
        public long mSize;
        public List<String> mBackupUrls;

        private MediaAssertSegment(String url, int duration) {
            mUrl = url;
            mDuration = duration;
        }

        public static class Builder {
            private final MediaAssertSegment mSegment;

            public Builder(String url, int duration) {
                mSegment = new MediaAssertSegment(url, duration);
            }

            public Builder setSize(long size) {
                mSegment.mSize = size;
                return this;
            }

            public Builder setBackupUrls(List<String> backupUrls) {
                mSegment.mBackupUrls = backupUrls;
                return this;
            }

            public MediaAssertSegment build() {
                return mSegment;
            }
        }
    }

    public static class MediaAssetStream {
        public final StreamType mStreamType;
        public final VideoCodecType mCodecType;
        public final int mQuality;
        public List<MediaAssertSegment> mSegments;
        public int mBandWidth;

        private MediaAssetStream(StreamType streamType, VideoCodecType codecType, int quality) {
            mStreamType = streamType;
            mCodecType = codecType;
            mQuality = quality;
        }

        public static class Builder {
            private final MediaAssetStream mStream;

            public Builder(StreamType streamType, VideoCodecType codecType, int quality) {
                mStream = new MediaAssetStream(streamType, codecType, quality);
            }

            public Builder setMediaAssertSegments(List<MediaAssertSegment> segments) {
                mStream.mSegments = segments;
                return this;
            }

            public Builder setBandWith(int bandWidth) {
                mStream.mBandWidth = bandWidth;
                return this;
            }

            public MediaAssetStream build() {
                return mStream;
            }
        }
    }
}
