package com.bilibili.lib.media.resource;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaAsset;

/**
 * A resolved video: its play indexes (one per quality), the one chosen for playing, and the DASH
 * streams and extra info the server sent along. Moves between processes as JSON or a parcel.
 */
public class MediaResource implements Parcelable, JsonConvertible {
    public VodIndex vodIndex;
    /** The network type the resource was resolved on. */
    public int networkType = -1;
    public int columnRuntime;

    private DashResource dashResource;
    private ExtraInfo extraInfo;
    private int resolvedIndex;
    private int noRexcode;

    public MediaResource() {
    }

    /** A resource with this single play index, chosen. */
    public MediaResource(PlayIndex playIndex) {
        vodIndex = new VodIndex();
        if (playIndex != null) {
            vodIndex.videoList.add(playIndex);
        }
    }

    protected MediaResource(Parcel in) {
        vodIndex = in.readParcelable(VodIndex.class.getClassLoader());
        dashResource = in.readParcelable(DashResource.class.getClassLoader());
        extraInfo = in.readParcelable(ExtraInfo.class.getClassLoader());
        resolvedIndex = in.readInt();
        networkType = in.readInt();
        columnRuntime = in.readInt();
        noRexcode = in.readInt();
    }

    // ---- the chosen play index

    @Nullable
    public PlayIndex getPlayIndex() {
        if (vodIndex == null || vodIndex.isEmpty() || resolvedIndex < 0
                || resolvedIndex >= vodIndex.videoList.size()) {
            return null;
        }
        return vodIndex.videoList.get(resolvedIndex);
    }

    @Nullable
    public PlayIndex getCurrentPlayIndex() {
        return getPlayIndex();
    }

    @Nullable
    public PlayIndex getCurrentIndex() {
        return getPlayIndex();
    }

    /** The chosen play index when it plays from a local copy (a downloaded video), else null. */
    @Nullable
    public PlayIndex getLocalEntry() {
        PlayIndex index = getPlayIndex();
        return index != null && index.localUrl != null && !index.localUrl.isEmpty() ? index : null;
    }

    public int getResolvedIndex() {
        return resolvedIndex;
    }

    public void setResolvedIndex(int index) {
        resolvedIndex = index;
    }

    public void setSelectedIndex(int index) {
        resolvedIndex = index;
    }

    public void setCurrentIndex(int index) {
        resolvedIndex = index;
    }

    public int getPlayIndexCount() {
        return vodIndex == null || vodIndex.videoList == null ? 0 : vodIndex.videoList.size();
    }

    /** Brings the chosen index back into the list, so that a play index is chosen if any exists. */
    public void prepare() {
        int count = getPlayIndexCount();
        if (resolvedIndex < 0 || resolvedIndex >= count) {
            resolvedIndex = 0;
        }
    }

    /** The chosen play index's quality, 0 with none. */
    public int getQuality() {
        PlayIndex index = getPlayIndex();
        return index == null ? 0 : index.quality;
    }

    public long getTimeLength() {
        PlayIndex index = getPlayIndex();
        return index == null ? 0 : index.getTimeLength();
    }

    /** Whether it holds any play index or DASH stream. */
    public boolean isValid() {
        return (vodIndex != null && !vodIndex.isEmpty()) || hasDashVideo();
    }

    /** Whether the chosen play index or the DASH streams give something to play. */
    public boolean isPlayable() {
        PlayIndex index = getPlayIndex();
        return (index != null && index.isPlayable()) || hasDashVideo();
    }

    private boolean hasDashVideo() {
        return dashResource != null && dashResource.getVideos() != null && !dashResource.getVideos().isEmpty();
    }

    /**
     * What the engine plays: every DASH video and audio stream when there are DASH videos, else
     * the chosen play index's segments as one stream; null with neither.
     */
    @Nullable
    public IjkMediaAsset getIjkMediaAsset() {
        List<IjkMediaAsset.MediaAssetStream> streams = new ArrayList<>();
        int audioQuality = 0;
        if (hasDashVideo()) {
            for (DashMediaIndex video : dashResource.getVideos()) {
                streams.add(dashStream(IjkMediaAsset.StreamType.DASH_VIDEO, video));
            }
            List<DashMediaIndex> audios = dashResource.getAudios();
            if (audios != null) {
                for (DashMediaIndex audio : audios) {
                    streams.add(dashStream(IjkMediaAsset.StreamType.DASH_AUDIO, audio));
                }
                if (!audios.isEmpty()) audioQuality = audios.get(0).getId();
            }
        } else {
            PlayIndex index = getPlayIndex();
            if (index == null || !index.isPlayable()) {
                return null;
            }
            List<IjkMediaAsset.MediaAssertSegment> segments = new ArrayList<>();
            if (index.hasNoSegments()) {
                segments.add(new IjkMediaAsset.MediaAssertSegment.Builder(index.singleUrl, 0).build());
            } else {
                for (Segment segment : index.segments) {
                    segments.add(new IjkMediaAsset.MediaAssertSegment.Builder(segment.url, segment.duration)
                            .setSize(segment.bytes).setBackupUrls(segment.backupUrls).build());
                }
            }
            streams.add(new IjkMediaAsset.MediaAssetStream.Builder(IjkMediaAsset.StreamType.NORMAL,
                    IjkMediaAsset.VideoCodecType.UNKNOWN, index.quality).setMediaAssertSegments(segments).build());
        }
        return new IjkMediaAsset.Builder(streams, getQuality(), audioQuality).build();
    }

    private static IjkMediaAsset.MediaAssetStream dashStream(IjkMediaAsset.StreamType type, DashMediaIndex index) {
        List<IjkMediaAsset.MediaAssertSegment> segments = new ArrayList<>();
        segments.add(new IjkMediaAsset.MediaAssertSegment.Builder(index.getBaseUrl(), 0)
                .setSize(index.getSize()).setBackupUrls(index.getBackupUrls()).build());
        // Codec ids of the play API: 7 AVC, 12 HEVC.
        IjkMediaAsset.VideoCodecType codec = index.getCodecId() == 12 ? IjkMediaAsset.VideoCodecType.H265
                : index.getCodecId() == 7 ? IjkMediaAsset.VideoCodecType.H264 : IjkMediaAsset.VideoCodecType.UNKNOWN;
        return new IjkMediaAsset.MediaAssetStream.Builder(type, codec, index.getId())
                .setMediaAssertSegments(segments).setBandWith(index.getBandwidth()).build();
    }

    // ---- what came with it

    public DashResource getDashResource() {
        return dashResource;
    }

    public void setDashResource(DashResource dashResource) {
        this.dashResource = dashResource;
    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(ExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    /** Whether the server must not merge (re-encode) the segments. */
    public int getNoRexcode() {
        return noRexcode;
    }

    public void setNoRexcode(int noRexcode) {
        this.noRexcode = noRexcode;
    }

    // ---- JSON

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        JSONObject vod = json.optJSONObject("vod_index");
        if (vod != null) {
            vodIndex = new VodIndex();
            vodIndex.fromJson(vod);
        } else {
            vodIndex = null;
        }
        JSONObject dash = json.optJSONObject("dash");
        if (dash != null) {
            dashResource = new DashResource();
            dashResource.fromJson(dash);
        } else {
            dashResource = null;
        }
        JSONObject extra = json.optJSONObject("extra_info");
        if (extra != null) {
            extraInfo = new ExtraInfo();
            extraInfo.fromJson(extra);
        } else {
            extraInfo = null;
        }
        resolvedIndex = json.optInt("resolved_index", 0);
        networkType = json.optInt("network_type", -1);
        columnRuntime = json.optInt("column_runtime", 0);
        noRexcode = json.optInt("no_rexcode", 0);
    }

    public void fromJsonObject(JSONObject json) throws JSONException {
        fromJson(json);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (vodIndex != null) {
            json.put("vod_index", vodIndex.toJson());
        }
        if (dashResource != null) {
            json.put("dash", dashResource.toJson());
        }
        if (extraInfo != null) {
            json.put("extra_info", extraInfo.toJson());
        }
        json.put("resolved_index", resolvedIndex);
        json.put("network_type", networkType);
        json.put("column_runtime", columnRuntime);
        json.put("no_rexcode", noRexcode);
        return json;
    }

    public JSONObject toJsonObject() throws JSONException {
        return toJson();
    }

    // ---- Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(vodIndex, flags);
        dest.writeParcelable(dashResource, flags);
        dest.writeParcelable(extraInfo, flags);
        dest.writeInt(resolvedIndex);
        dest.writeInt(networkType);
        dest.writeInt(columnRuntime);
        dest.writeInt(noRexcode);
    }

    public static final Creator<MediaResource> CREATOR = new Creator<MediaResource>() {
        @Override
        public MediaResource createFromParcel(Parcel source) {
            return new MediaResource(source);
        }

        @Override
        public MediaResource[] newArray(int size) {
            return new MediaResource[size];
        }
    };
}
