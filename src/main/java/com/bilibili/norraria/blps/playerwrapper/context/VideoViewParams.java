/*
 * Carries the parameters for one video playback and answers the player engine's questions from
 * them: decoder settings, the media source to open, how each URL is prefixed, looping, and an
 * options bundle. The resolve params and the media resource are the shared state.
 * createMediaSource and applyBundle both first check for a playable ad in state 2. While it is
 * active, the ad's resource replaces the main one and the main resource's options are skipped. A
 * DASH resource is turned into a nested Bundle that is cached until the DASH resource's hash code
 * changes.
 */
package com.bilibili.norraria.blps.playerwrapper.context;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.PluginInfo;
import app.player.PlayerEngineParams;
import app.player.PlayerExtensionParams;
import app.player.PluginParams;
import app.player.RemoteConfig;
import app.player.ResolveRequest;
import app.player.ResourceConverter;

import com.bilibili.norraria.playercore.videoview.VideoViewHolder;
import com.bilibili.lib.media.resource.DashMediaIndex;
import com.bilibili.lib.media.resource.DashResource;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.media.resource.Segment;

import java.util.Arrays;
import java.util.List;

public class VideoViewParams implements Parcelable, PlayerExtensionParams, ResolveRequest,
        PlayerEngineParams, PluginParams, VideoViewHolder {
    public int mSourceType = 0;

    public boolean mDecoderEnabled;
    public int mVideoCodecId = 0;
    public int mAudioCodecId = 0;

    public int mExtraFlags = 0;

    public ResolveResourceParams mResolveParams;

    public MediaResource mMediaResource;
    /**
     * Hash of the DashResource that mDashBundle was built from; together they tell when the cache
     * must be rebuilt.
     */
    private int mDashResourceHash;
    private Bundle mDashBundle;

    /**
     * writeToParcel does not write this array, mSkipQqCheck or mAutoPlay, so a copy read from a
     * Parcel has them at their defaults.
     */
    public ResolveResourceParams[] mResolveParamsArray;
    public boolean mSkipQqCheck;
    public boolean mAutoPlay = false;

    public VideoViewParams() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone
     * misreads every later field.
     */
    protected VideoViewParams(Parcel in) {
        mSourceType = in.readInt();
        mDecoderEnabled = in.readByte() != 0;
        mVideoCodecId = in.readInt();
        mAudioCodecId = in.readInt();
        mResolveParams = in.readParcelable(ResolveResourceParams.class.getClassLoader());
        mMediaResource = in.readParcelable(MediaResource.class.getClassLoader());
        mExtraFlags = in.readInt();
    }

    public static final Creator<VideoViewParams> CREATOR = new Creator<VideoViewParams>() {
        @Override
        public VideoViewParams createFromParcel(Parcel in) {
            return new VideoViewParams(in);
        }

        @Override
        public VideoViewParams[] newArray(int size) {
            return new VideoViewParams[size];
        }
    };

    @Override
    public boolean isEnabled() {
        return mDecoderEnabled;
    }

    @Override
    public int getMode() {
        // The engine's mode is served by the video codec id and, in getLevel, its level by the
        // audio codec id.
        return mVideoCodecId;
    }

    @Override
    public int getLevel() {
        return mAudioCodecId;
    }

    @Override
    public boolean isHardwareDecode() {
        return true;
    }

    @Override
    public PluginInfo createMediaSource() {
        // a playable ad in state 2 takes precedence over the main resource
        if (mResolveParams != null && mResolveParams.mAdParams != null && mResolveParams.mAdParams.isPlayable()
                && mResolveParams.mAdParams.getState() == 2) {
            MediaResource mediaResource = mResolveParams.mAdParams.mediaResource;
            // If the ad carries no resource, control falls through to the main resource.
            if (mediaResource != null) {
                return ResourceConverter.convertPlayIndex(mediaResource.getPlayIndex());
            }
        }

        PluginInfo bangumiPlayInfo = null;

        // The DASH path sets the url to "ijkdash" and attaches the DASH layout as extras. A
        // non-DASH resource uses its converted play index as is, and a null resource yields null.
        if (mMediaResource != null && mMediaResource.getDashResource() != null) {
            bangumiPlayInfo = ResourceConverter.convertPlayIndex(mMediaResource.getPlayIndex());
            bangumiPlayInfo.url = "ijkdash";
            // Rebuilds only when nothing is cached or the DashResource hash differs; otherwise the
            // same Bundle instance is attached again.
            if (mDashBundle == null || mDashResourceHash != mMediaResource.getDashResource().hashCode()) {
                mDashBundle = buildDashBundle(mMediaResource.getDashResource());
                mDashResourceHash = mMediaResource.getDashResource().hashCode();
            }
            bangumiPlayInfo.setExtras(mDashBundle);
        } else if (mMediaResource != null) {
            bangumiPlayInfo = ResourceConverter.convertPlayIndex(mMediaResource.getPlayIndex());
        }

        return bangumiPlayInfo;
    }

    /**
     * The first three keys each hold one stream bundle (audio, the codec-7 group, the codec-12
     * group). The rest are keys inside each stream bundle.
     */
    private static final String DASH_VIDEO_AUDIO = "dash_video_audio";
    private static final String DASH_VIDEO_264 = "dash_video_264";
    private static final String DASH_VIDEO_265 = "dash_video_265";
    private static final String DASH_ID = "dash_id";
    private static final String DASH_BASE_URL = "dash_base_url";
    private static final String DASH_BACKUP_URL0 = "dash_backup_url0";
    private static final String DASH_BACKUP_URL1 = "dash_backup_url1";
    private static final String DASH_BANDWIDTH = "dash_bandwidth";

    /**
     * Capacity of the per-stream id array: at most 20 matching entries fit in one stream.
     */
    private static final int ID_SIZE = 0x14;

    /**
     * Returns null for a null resource. Audio keeps every entry, the 264 group keeps codec id 7
     * plus entries with codec id 0, and the 265 group keeps codec id 12 only.
     */
    private Bundle buildDashBundle(DashResource dash) {
        Bundle dashBundle = null;
        if (dash != null) {
            dashBundle = new Bundle();
            dashBundle.putBundle(DASH_VIDEO_AUDIO, buildDashStreamBundleDefault(null, dash.getAudios()));
            dashBundle.putBundle(DASH_VIDEO_264, buildDashStreamBundle(Integer.valueOf(7), true, dash.getVideos()));
            dashBundle.putBundle(DASH_VIDEO_265, buildDashStreamBundleDefault(Integer.valueOf(12), dash.getVideos()));
        }
        return dashBundle;
    }

    /**
     * A null videoId accepts every entry; otherwise an entry matches by codec id, or by codec id 0
     * when videoCodecsIdForDefault is set. Null or empty input returns null, so the parent bundle
     * stores null under that key.
     */
    private Bundle buildDashStreamBundle(Integer videoId, boolean videoCodecsIdForDefault, List<DashMediaIndex> allMediaIndex) {
        Bundle streamBundle = null;
        if (allMediaIndex != null && !allMediaIndex.isEmpty()) {
            streamBundle = new Bundle();

            Bundle baseUrlBundle = new Bundle();
            Bundle backupUrlBundle0 = new Bundle();
            Bundle backupUrlBundle1 = new Bundle();
            Bundle bandwidthBundle = new Bundle();

            int[] ids = new int[ID_SIZE];
            int idCount = 0;

            for (DashMediaIndex dashMediaIndex : allMediaIndex) {
                if (dashMediaIndex == null) {
                    continue;
                }
                if (videoId == null || videoId.intValue() == dashMediaIndex.getCodecId() || (videoCodecsIdForDefault && dashMediaIndex.getCodecId() == 0)) {
                    int id = dashMediaIndex.getId();
                    // Sub-bundles are keyed by the id as a string, so id 80 maps to key "80". A
                    // repeated id overwrites the earlier URLs and bandwidth but appears twice in
                    // the id array.
                    String idStr = String.valueOf(id);

                    ids[idCount] = id;
                    ++idCount;

                    baseUrlBundle.putString(idStr, dashMediaIndex.getBaseUrl());

                    List<String> backupUrls = dashMediaIndex.getBackupUrls();
                    if (backupUrls != null) {
                        // A single backup URL stores only backup 0, because the exception from
                        // get(1) is swallowed. An empty list stores neither.
                        try {
                            backupUrlBundle0.putString(idStr, backupUrls.get(0));
                            backupUrlBundle1.putString(idStr, backupUrls.get(1));
                        } catch (IndexOutOfBoundsException ignore) {}
                    }

                    bandwidthBundle.putInt(idStr, dashMediaIndex.getBandwidth());
                }
            }

            // Trims the array to the entries actually found, so 3 matches give a length-3 array.
            ids = Arrays.copyOf(ids, idCount);
            streamBundle.putIntArray(DASH_ID, ids);
            streamBundle.putBundle(DASH_BASE_URL, baseUrlBundle);
            streamBundle.putBundle(DASH_BACKUP_URL0, backupUrlBundle0);
            streamBundle.putBundle(DASH_BACKUP_URL1, backupUrlBundle1);
            streamBundle.putBundle(DASH_BANDWIDTH, bandwidthBundle);
        }
        return streamBundle;
    }

    private Bundle buildDashStreamBundleDefault(Integer videoId, List<DashMediaIndex> allMediaIndex) {
        return buildDashStreamBundle(videoId, false, allMediaIndex);
    }

    public MediaResource getMediaResource() {
        return mMediaResource;
    }

    /**
     * Lazily creates empty params so callers never get null; synchronized so two threads can't
     * each create their own.
     */
    public final synchronized ResolveResourceParams getResolveParams() {
        if (mResolveParams == null) {
            mResolveParams = new ResolveResourceParams();
        }
        return mResolveParams;
    }

    public ResolveResourceParams[] getResolveParamsArray() {
        return mResolveParamsArray;
    }

    /**
     * Only a remote value of 1, which is also the default, enables ijkio. Any exception while
     * reading leaves it enabled.
     */
    private static boolean isIjkIoEnabled() {
        boolean isEnabled = true;
        try {
            isEnabled = RemoteConfig.getInstance().getInt("ijkio_enable", 1) == 1;
        } catch (NumberFormatException e) {
        } catch (Exception e) {
            isEnabled = true;
        }
        return isEnabled;
    }

    /**
     * A resource is cacheable when it is playable and its play index has a non-empty marlinToken.
     */
    public static boolean isCacheable(MediaResource resource) {
        return resource != null && resource.isPlayable() && resource.getPlayIndex() != null && !TextUtils.isEmpty(resource.getPlayIndex().marlinToken);
    }

    @Override
    public String getResolverKey() {
        return getResolveParams().mFrom;
    }

    public boolean isQqSource() {
        // getResolveParams never returns null, so only mSkipQqCheck and mFrom decide. The
        // comparison ignores case, so "QQ" counts.
        return !mSkipQqCheck && (getResolveParams() != null && "qq".equalsIgnoreCase(getResolveParams().mFrom));
    }

    @Override
    public String getStringValue(@NonNull String url) {
        // Live streams that aren't round get the live hook prefix. For a non-clip http or https
        // URL, the ijkio cache chain is used only when ijkio is on and the resource is not
        // cacheable; otherwise the async hook is used. Every other URL passes through unchanged.
        // For example, a non-live, non-clip https URL whose resource has a marlinToken becomes
        // "async:ijkhttphook:" plus the URL.
        if (getResolveParams().isLive() && !getResolveParams().isRound()) {
            return "ijklivehook:" + url;
        }
        if (!getResolveParams().isClip()) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                if (isIjkIoEnabled()
                        && !isCacheable(mMediaResource)) {
                    return "ijkio:cache:httphook:ffio:" + url;
                } else {
                    return "async:ijkhttphook:" + url;
                }
            }
        }
        return url;
    }

    @Override
    public boolean isLooping() {
        // Only live resources loop.
        if (getResolveParams().isLive()) {
            return true;
        }
        return false;
    }

    @Override
    public Bundle applyBundle(Bundle bundle) {
        // Fills the given bundle, or a new one if it is null, and returns it.
        if (bundle == null) {
            bundle = new Bundle();
        }

        // Same ad condition as in createMediaSource. While the ad plays, the extradata and
        // dash-h265 keys are left unwritten.
        final boolean bangumiNewDash = mResolveParams != null && mResolveParams.mAdParams != null
                && mResolveParams.mAdParams.isPlayable()
                && mResolveParams.mAdParams.getState() == 2;

        if (!bangumiNewDash) {
            String videoEx = "";
            String audioEx = "";
            final MediaResource mediaResource = getMediaResource();
            if (mediaResource != null && mediaResource.isPlayable()) {
                PlayIndex playIndex = mediaResource.getPlayIndex();
                // Extradata comes only from the first segment. With no segments, or no playable
                // resource, both keys are written as empty strings.
                if (playIndex.segments != null && !playIndex.segments.isEmpty()) {
                    Segment segment = playIndex.segments.get(0);
                    videoEx = segment.vheadUrl;
                    audioEx = segment.aheadUrl;
                }
            }

            bundle.putString("video-extradata", videoEx);
            bundle.putString("audio-extradata", audioEx);

            bundle.putBoolean("dash-h265", mResolveParams != null && mResolveParams.mExtraParams.get("dash-h265", false));
        }

        // With no resolve params these flags are false and the live delay is 0.
        bundle.putBoolean("android-variable-buffer", mResolveParams != null && mResolveParams.mExtraParams.get("android-variable-buffer", false));
        bundle.putBoolean("enable-decoder-switch", mResolveParams != null && mResolveParams.mExtraParams.get("enable-decoder-switch", false));

        int liveDelayTime = mResolveParams != null ? mResolveParams.mLiveDelayTime : 0;
        bundle.putInt("live-delay-time", liveDelayTime);
        bundle.putBoolean("start-on-prepared", mAutoPlay);
        return bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor.
        dest.writeInt(mSourceType);
        dest.writeByte((byte) (mDecoderEnabled ? 1 : 0));
        dest.writeInt(mVideoCodecId);
        dest.writeInt(mAudioCodecId);
        dest.writeParcelable(mResolveParams, flags);
        dest.writeParcelable(mMediaResource, flags);
        dest.writeInt(mExtraFlags);
    }
}
