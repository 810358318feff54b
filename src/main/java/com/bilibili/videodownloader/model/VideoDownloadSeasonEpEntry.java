/*
 * Represents one downloaded episode of a season, layering a season id, a BangumiSource and an
 * Episode over the shared VideoDownloadEntry fields. Identity fields are derived rather than
 * stored: entryId and entryKey are built from the season id and episode, cid is parsed from the
 * episode index, and idHash is hashed from entryId. These are recomputed after every construction
 * path (explicit, JSON and Parcel). JSON and Parcel forms write the season id, source and episode
 * after the superclass data.
 */
package com.bilibili.videodownloader.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.videodownloader.model.progress.SeasonDownloadProgress;
import com.bilibili.videodownloader.model.season.BangumiSource;
import com.bilibili.videodownloader.model.season.Episode;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDownloadSeasonEpEntry extends VideoDownloadEntry<SeasonDownloadProgress> {

    @Keep
    @Nullable
    public String mSeasonId;
    @Nullable
    public BangumiSource source;
    public Episode episode;


    /**
     * Leaves mSeasonId null, so isValid is false until fromJson or mergeFrom supplies data.
     */
    public VideoDownloadSeasonEpEntry() {
        super();
        source = new BangumiSource();
        episode = new Episode();
    }

    /**
     * The init calls must run in this order because initHash reads the entryId that initKey sets.
     */
    public VideoDownloadSeasonEpEntry(String seasonId, String title, Episode episode) {
        mSeasonId = seasonId;
        mTitle = title;
        this.episode = episode;
        initKey();
        initDirName();
        initEpId();
        initHash();
    }

    public String getSeasonId() {
        return mSeasonId == null ? "" : mSeasonId;
    }


    public void initKey() {
        // For season "123" and episodeId 45 this gives "se-123-45"; a null episode uses 0, giving
        // "se-123-0".
        entryId = "se-" + getSeasonId() + "-" + (episode == null ? 0 : episode.episodeId);
    }

    public void initDirName() {
        // All episodes of one season share this key, for example "se-123".
        entryKey = "se-" + getSeasonId();
    }

    public void initEpId() {
        // With a null episode or an empty index, "0" is parsed, which yields 0 and falls through
        // to "0".hashCode(), i.e. 48.
        boolean useHashed = episode == null || TextUtils.isEmpty(episode.index);
        cid = parseEpId((useHashed ? "0" : episode.index));
    }

    public void setEpId(long epId) {
        this.cid = epId;
    }

    /**
     * A single digit maps to itself ("7" gives 7). Longer numeric strings are scaled by 100 ("12"
     * gives 1200, "1.5" gives 150). Anything else, or a parse failure such as "1.2.3", or a result
     * of 0, falls back to the trimmed string's hashCode.
     */
    public static long parseEpId(@NonNull String epIndex) {
        int epId = 0;
        String number = epIndex.trim();
        if (number.length() == 1 && '0' <= number.charAt(0) && number.charAt(0) <= '9') {
            epId = number.charAt(0) - '0';
        } else if (number.length() > 1 && isNumeric(number)) {
            int dotIndex = number.indexOf('.');
            try {
                if (dotIndex >= 0) {
                    float f = Float.parseFloat(number);
                    epId = (int) (f * 100);
                } else {
                    epId = Integer.parseInt(number) * 100;
                }
            } catch (NumberFormatException e) {
                // not a number, falls back to the hash below
            }
        }

        if (epId == 0) {
            epId = number.hashCode();
        }
        return epId;
    }

    /**
     * Accepts only digits and dots, so multiple dots pass here and are rejected later by
     * Float.parseFloat.
     */
    private static boolean isNumeric(String str) {
        char c;
        for (int j = 0; j < str.length(); j++) {
            c = str.charAt(j);
            if (!Character.isDigit(c) && c != '.') {
                return false;
            }
        }
        return true;
    }

    public void initHash() {
        // Must follow initKey, since it hashes the current entryId.
        idHash = entryId.hashCode();
    }

    @Override
    public boolean isValid() {
        // An entry needs a non-empty season id and a positive episode id; the directory scan
        // deletes folders whose entry fails this.
        return !TextUtils.isEmpty(mSeasonId) && episode != null && episode.episodeId > 0;
    }

    @Override
    public SeasonDownloadProgress createProgress() {
        // The progress object is created once and reused, but it is rebound to this entry on every
        // call.
        if (progress == null) {
            progress = new SeasonDownloadProgress(getEntryId(), mSeasonId, episode.episodeId);
        }
        ((SeasonDownloadProgress) progress).bindEntry(this);
        return (SeasonDownloadProgress) progress;
    }

    @Override
    public void applyProgress(@NonNull SeasonDownloadProgress rp) {
        super.applyProgress(rp);
        if (source == null) source = new BangumiSource();
        // Copies the progress cover into source.website and lastUpdate into source.cid, which
        // getPageId then returns.
        source.website = rp.cover;
        source.cid = rp.lastUpdate;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return deepCopy();
    }

    /**
     * Replaces the shallow-copied source and episode with their own copies, so the clone does not
     * share them with this entry.
     */
    public VideoDownloadSeasonEpEntry deepCopy() throws CloneNotSupportedException {
        VideoDownloadSeasonEpEntry ret = (VideoDownloadSeasonEpEntry) super.clone();
        if (source != null) {
            ret.source = source.copy();
        }
        if (episode != null) {
            ret.episode = episode.copy();
        }
        return ret;
    }


    @Override
    public void mergeFrom(VideoDownloadEntry entry) {
        // An invalid entry is ignored. For a valid one, source and episode are taken by reference,
        // not copied.
        if (entry.isValid()) {
            super.mergeFrom(entry);
            if (!(entry instanceof VideoDownloadSeasonEpEntry)) {
                throw new IllegalArgumentException("entry to merge is not season ep entry");
            }
            source = ((VideoDownloadSeasonEpEntry) entry).source;
            episode = ((VideoDownloadSeasonEpEntry) entry).episode;
        }
    }

    @Override
    public void fromJson(JSONObject root) throws JSONException {
        super.fromJson(root);
        // optString yields an empty string when season_id is absent, so such an entry fails
        // isValid.
        mSeasonId = root.optString("season_id");

        if (source == null) source = new BangumiSource();
        source.fromJson(root.optJSONObject("source"));

        if (episode == null) episode = new Episode();
        episode.fromJson(root.optJSONObject("ep"));

        initKey();
        initDirName();
        initEpId();
        initHash();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject root = super.toJson();
        root.put("season_id", mSeasonId);
        if (source != null) {
            root.put("source", source.toJson());
        }
        if (episode != null) {
            root.put("ep", episode.toJson());
        }
        return root;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Field order must match the Parcel constructor below: season id, then source, then
        // episode.
        dest.writeString(this.mSeasonId);
        dest.writeParcelable(this.source, flags);
        dest.writeParcelable(this.episode, flags);
    }

    protected VideoDownloadSeasonEpEntry(Parcel in) {
        super(in);
        this.mSeasonId = in.readString();
        this.source = in.readParcelable(getClass().getClassLoader());
        this.episode = in.readParcelable(getClass().getClassLoader());
        initKey();
        initDirName();
        initEpId();
        initHash();
    }

    @Override
    public long getAvid() {
        return episode == null ? 0 : episode.avId;
    }

    @Override
    public long getPageId() {
        return source == null ? 0 : source.cid;
    }

    @Override
    public String getPageTitle() {
        // Prefers episode.from, then source.website, and returns an empty string when both are
        // unavailable.
        return TextUtils.isEmpty(episode.from) ?
                source == null ? "" : source.website
                : episode.from;
    }

    public static final Parcelable.Creator<VideoDownloadSeasonEpEntry> CREATOR = new Parcelable.Creator<VideoDownloadSeasonEpEntry>() {
        public VideoDownloadSeasonEpEntry createFromParcel(Parcel source) {
            return new VideoDownloadSeasonEpEntry(source);
        }

        public VideoDownloadSeasonEpEntry[] newArray(int size) {
            return new VideoDownloadSeasonEpEntry[size];
        }
    };
}
