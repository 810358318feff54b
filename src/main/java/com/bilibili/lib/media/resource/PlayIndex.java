/*
 * Describes one playable stream choice: source tag, quality, an ordered segment list, an optional
 * single URL, an expiry window, codec configs and flags, with JSON and Parcel conversions.
 * Position lookups walk the segments and add up their durations, and isExpired compares the
 * current clock with the parse timestamp and validity period. fromJson derives singleUrl from a
 * one-segment list, while the Parcel carries singleUrl directly. localUrl, enabled and fastOpen
 * appear in neither conversion, so they reset to defaults after either trip.
 */
package com.bilibili.lib.media.resource;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.ResourceJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayIndex implements Parcelable, JsonConvertible {
    public String from;
    public int quality;
    @Deprecated
    public String typeTag;
    public String description;
    public boolean isStub;
    public long pseudoBitrate;
    /**
     * Starts non-null, but fromJson and the Parcel constructor replace it with whatever their
     * readers return, which is why most accessors null-check.
     */
    public ArrayList<Segment> segments = new ArrayList<>();

    /**
     * -1 marks "no parse time recorded".
     */
    public long parseTimestampMilli = -1;
    /**
     * -1 means the index never expires and 0 means it is always expired, as isExpired checks.
     */
    public long availablePeriodMilli = -1;

    @Nullable
    public String singleUrl;
    /** A local copy to play from, when there is one. */
    public String localUrl;
    public int localProxyType = 0;
    public String userAgent;
    public boolean isDownloaded;
    public List<PlayerCodecConfig> playerCodecConfigs = new ArrayList<>();
    /**
     * Defaults to true, and fromJson uses the same default when the key is missing.
     */
    public boolean isResolved = true;
    public long timeLength;
    public String marlinToken;

    public int videoCodecId;
    public boolean videoProject;
    public boolean enabled = false;
    /** A fast-start index, built from the flash answer. */
    public boolean fastOpen;

    public PlayIndex() {
    }

    public PlayIndex(String from, String typeTag) {
        this.from = from;
        this.typeTag = typeTag;
    }

    public Segment getFirstSegment() {
        // Returns null for an empty list.
        return segments.size() >= 1 ? segments.get(0) : null;
    }

    public String getFirstUrl() {
        Segment segment = getFirstSegment();
        // Null both when there is no first segment and when its URL is empty.
        return segment != null && !TextUtils.isEmpty(segment.url) ? segment.url : null;
    }

    public Segment getSegment(int i) {
        // Indices below 0 or at or beyond the size give null instead of throwing.
        return segments != null && i < segments.size() && i >= 0 ? segments.get(i) : null;
    }

    /**
     * Null segments add nothing; durations 3000 and 2000 total 5000, in the segments' own unit.
     */
    public long getTotalDuration() {
        long total = 0;
        if (segments != null) {
            for (Segment segment : segments) {
                if (segment != null) {
                    total += segment.duration;
                }
            }
        }
        return total;
    }

    public long getTimeLength() {
        return timeLength;
    }

    /**
     * Returns the first index whose running end exceeds pos, and -1 for no segments. With
     * durations [10, 20, 30], pos 5 gives 0, pos 10 gives 1 (10 is not below the first end), a
     * negative pos gives 0, and pos 60 runs past the end to 3, which is clamped to 2.
     */
    public int findSegmentIndex(long pos) {
        if (segments == null || segments.isEmpty()) {
            return -1;
        }
        int idx = 0;
        long cur = 0;
        for (Segment segment : segments) {
            cur += segment.duration;
            if (pos < cur) {
                break;
            }
            idx++;
        }
        if (idx == segments.size()) {
            // Error args, just return the last segment index.
            idx = segments.size() - 1;
        }
        return idx;
    }

    public interface Waitable {
        void await() throws InterruptedException;
    }

    public boolean hasNoSegments() {
        return segments == null || segments.isEmpty();
    }

    /**
     * Elapsed time is now minus the parse time and must lie in [0, period]. Example: parse at 1000
     * with a period of 5000 is valid at 4000 (3000 elapsed), expired at 7000 (6000 elapsed), and
     * expired at 500 because the elapsed time is negative. An unset parse time of -1 with a
     * positive period counts as expired, since the elapsed time is then huge.
     */
    public boolean isExpired() {
        if (availablePeriodMilli == 0L) {
            return true;
        }
        if (availablePeriodMilli < 0L) {
            return false;
        }
        long period = System.currentTimeMillis() - parseTimestampMilli;
        return period < 0 || period > availablePeriodMilli;
    }

    public final boolean hasSingleUrl() {
        return !TextUtils.isEmpty(singleUrl);
    }

    /** Whether it plays from its single URL alone, with no segment list. */
    public final boolean isSingleUrlOnly() {
        return hasSingleUrl() && hasNoSegments();
    }

    public final boolean isPlayable() {
        // Either a non-empty segment list or a non-empty single URL is enough.
        return (segments != null && !segments.isEmpty()) || hasSingleUrl();
    }

    private long parseTimestamp(JSONObject json) {
        // -1 doubles as the "key absent" marker that triggers the fallback key, so a stored -1
        // also falls through.
        long parseTimeMilli = json.optLong("parse_timestamp_milli", -1);
        if (parseTimeMilli != -1) {
            return parseTimeMilli;
        } else {
            // fall back to the alternative key
            return json.optLong("parsed_milli", -1);
        }
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        from = json.optString("from");
        quality = json.optInt("quality");
        typeTag = json.optString("type_tag");
        description = json.optString("description");
        isStub = json.optBoolean("is_stub");
        // Key spelled "psedo_bitrate", the same as in toJson, so the value round-trips.
        pseudoBitrate = json.optLong("psedo_bitrate");
        segments = ResourceJsonUtils.fromJsonArray(json.optJSONArray("segment_list"), Segment.class);
        parseTimestampMilli = parseTimestamp(json);
        availablePeriodMilli = json.optLong("available_period_milli", -1);
        // Set only when there is exactly one segment; zero, several or a null list clear it to
        // null.
        singleUrl = (segments != null && segments.size() == 1) ? segments.get(0).url : null;
        localProxyType = json.optInt("local_proxy_type", 0);
        userAgent = json.optString("user_agent");
        isDownloaded = json.optBoolean("is_downloaded");
        isResolved = json.optBoolean("is_resolved", true);
        playerCodecConfigs = ResourceJsonUtils.fromJsonArray(json.optJSONArray("player_codec_config_list"), PlayerCodecConfig.class);
        timeLength = json.optInt("time_length");
        marlinToken = json.optString("marlin_token");
        videoCodecId = json.optInt("video_codec_id");
        videoProject = json.optBoolean("video_project", false);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // singleUrl is not written, because fromJson derives it again from segment_list; an index
        // with a single URL and no segments loses that URL on a JSON round trip.
        return new JSONObject().put("from", from)
                .put("quality", quality)
                .put("type_tag", typeTag)
                .put("description", description)
                .put("is_stub", isStub)
                .put("psedo_bitrate", pseudoBitrate)
                .put("segment_list", ResourceJsonUtils.toJsonArray(segments))
                .put("parse_timestamp_milli", parseTimestampMilli)
                .put("available_period_milli", availablePeriodMilli)
                .put("local_proxy_type", localProxyType)
                .put("user_agent", userAgent)
                .put("is_downloaded", isDownloaded)
                .put("is_resolved", isResolved)
                .put("player_codec_config_list", ResourceJsonUtils.toJsonArray(playerCodecConfigs))
                .put("time_length", timeLength)
                .put("marlin_token", marlinToken)
                .put("video_codec_id", videoCodecId)
                .put("video_project", videoProject);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the layout the Parcel constructor reads, with booleans written as
        // bytes 1 and 0.
        dest.writeString(from);
        dest.writeInt(quality);
        dest.writeString(typeTag);
        dest.writeString(description);
        dest.writeByte(this.isStub ? (byte) 1 : (byte) 0);
        dest.writeLong(this.pseudoBitrate);
        dest.writeTypedList(this.segments);
        dest.writeLong(this.parseTimestampMilli);
        dest.writeLong(this.availablePeriodMilli);
        // Carried directly, unlike in JSON, so a single URL without segments survives parceling.
        dest.writeString(singleUrl);
        dest.writeInt(localProxyType);
        dest.writeString(userAgent);
        dest.writeByte(isDownloaded ? (byte) 1 : (byte) 0);
        dest.writeTypedList(playerCodecConfigs);
        dest.writeByte(isResolved ? (byte) 1 : (byte) 0);
        dest.writeLong(timeLength);
        dest.writeString(marlinToken);
        dest.writeInt(videoCodecId);
        dest.writeByte(videoProject ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in writeToParcel's order, and any non-zero byte counts as true.
     */
    protected PlayIndex(Parcel in) {
        this.from = in.readString();
        this.quality = in.readInt();
        typeTag = in.readString();
        description = in.readString();
        this.isStub = in.readByte() != 0;
        this.pseudoBitrate = in.readLong();
        this.segments = in.createTypedArrayList(Segment.CREATOR);
        this.parseTimestampMilli = in.readLong();
        this.availablePeriodMilli = in.readLong();
        singleUrl = in.readString();
        localProxyType = in.readInt();
        userAgent = in.readString();
        isDownloaded = in.readByte() != 0;
        this.playerCodecConfigs = in.createTypedArrayList(PlayerCodecConfig.CREATOR);
        isResolved = in.readByte() != 0;
        timeLength = in.readLong();
        marlinToken = in.readString();
        videoCodecId = in.readInt();
        videoProject = in.readByte() != 0;
    }

    public static final Creator<PlayIndex> CREATOR = new Creator<PlayIndex>() {
        @Override
        public PlayIndex createFromParcel(Parcel source) {
            return new PlayIndex(source);
        }

        @Override
        public PlayIndex[] newArray(int size) {
            return new PlayIndex[size];
        }
    };
}
