/*
 * Describes one page of a video as a download entry, adding the video id, spid, season id and a
 * Page to the shared entry fields. The full constructor, fromJson and the Parcel constructor each
 * end by recomputing entryId, entryKey, cid and idHash from mAvid and page. Those derived values
 * are therefore never written to JSON or to a parcel. The progress object is created lazily and
 * rebound to this entry on every access.
 */
package com.bilibili.videodownloader.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.bilibili.videodownloader.model.av.Page;
import com.bilibili.videodownloader.model.progress.AvDownloadProgress;
import com.bilibili.videodownloader.model.progress.VideoDownloadProgress;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDownloadAVPageEntry extends VideoDownloadEntry {

    @Keep public long mAvid;

    @Keep public int mSpid;

    @Keep public long mSeasonId;

    public Page page;

    public VideoDownloadAVPageEntry() {
        page = new Page();
    }

    public VideoDownloadAVPageEntry(String title, int spid, long seasonId, String cover, long avid, Page p) {
        mTitle = title;
        page = p;
        mSpid = spid;
        mSeasonId = seasonId;
        mCover = cover;
        mAvid = avid;

        // updateHash hashes entryId, so it must run after updateEntryId.
        updateEntryId();
        updateEntryKey();
        updateCid();
        updateHash();
    }

    public final void updateEntryId() {
        // Builds ids such as "av-170001-2" for avid 170001 and page 2, using 0 for the page when
        // page is null.
        entryId = "av" + "-" + mAvid + "-" + (page == null ? 0 : page.page);
    }

    public final void updateCid() {
        // Stores the page number, or 0 when there is no page.
        cid = page == null ? 0 : page.page;
    }

    public void updateHash() {
        idHash = entryId.hashCode();
    }

    public final void updateEntryKey() {
        // Leaves out the page, so all pages of the same video share a key such as "av-170001".
        entryKey = "av" + "-" + mAvid;
    }

    @Override
    public final boolean isValid() {
        return mAvid > 0 && page != null && page.page > 0
                && !TextUtils.isEmpty(page.from)
                &&
                (page.cid > 0 || !TextUtils.isEmpty(page.vid));
    }

    @Override
    public VideoDownloadProgress createProgress() {
        return getOrCreateProgress();
    }

    public AvDownloadProgress getOrCreateProgress() {

        // page must be non-null when no progress exists yet, because page.page is read here.
        if (progress == null) {
            progress = new AvDownloadProgress(getEntryId(), mAvid, page.page);
        }

        ((AvDownloadProgress) progress).bindEntry(this);
        return (AvDownloadProgress) progress;
    }

    public VideoDownloadAVPageEntry deepCopy() throws CloneNotSupportedException {
        // super.clone copies fields shallowly. page is therefore replaced with its own copy, while
        // other references such as progress stay shared with the original.
        VideoDownloadAVPageEntry copy = (VideoDownloadAVPageEntry) super.clone();
        if (page != null) {
            copy.page = page.copy();
        }

        return copy;
    }

    @Override
    public void mergeFrom(VideoDownloadEntry entry) {
        // An invalid source is ignored entirely. The base fields are merged before the type check,
        // so a valid entry of another class has its common fields copied before the exception is
        // thrown.
        if (!entry.isValid()) {
            return;
        }

        super.mergeFrom(entry);
        if (!(entry instanceof VideoDownloadAVPageEntry)) {
            throw new IllegalArgumentException("entry to merge is not av page entry");
        }

        // Takes the other entry's Page object by reference rather than copying it.
        page = ((VideoDownloadAVPageEntry) entry).page;
    }

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        super.fromJson(jsonObject);
        mAvid = jsonObject.optLong("avid");
        mSpid = jsonObject.optInt("spid");
        // The "seasion_id" key is spelled the same way in toJson, which keeps saved data readable.
        mSeasonId = jsonObject.optLong("seasion_id");
        if (page == null) {
            page = new Page();
        }
        page.fromJson(jsonObject.optJSONObject("page_data"));

        updateEntryId();
        updateEntryKey();
        updateCid();
        updateHash();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("avid", mAvid);
        json.put("spid", mSpid);
        json.put("seasion_id", mSeasonId);
        if (page != null) {
            json.put("page_data", page.toJson());
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These fields follow the base fields in the exact order the Parcel constructor reads
        // them; reordering either side corrupts unparcelling.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.mAvid);
        dest.writeInt(this.mSpid);
        dest.writeLong(this.mSeasonId);
        dest.writeParcelable(this.page, flags);
    }

    protected VideoDownloadAVPageEntry(Parcel in) {
        super(in);
        this.mAvid = in.readLong();
        this.mSpid = in.readInt();
        this.mSeasonId = in.readLong();
        this.page = in.readParcelable(getClass().getClassLoader());
        updateEntryId();
        updateEntryKey();
        updateCid();
        updateHash();
    }

    @Override
    public long getAvid() {
        return mAvid;
    }

    @Override
    public long getPageId() {
        // Unlike getCid, which holds the page number, this returns the Page's own cid.
        return page == null ? 0 : page.cid;
    }

    @Override
    public String getPageTitle() {
        return page == null ? "" : page.from;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Routes clone through deepCopy, so a cloned entry never shares its Page with the
        // original.
        return deepCopy();
    }

    public static final Parcelable.Creator<VideoDownloadAVPageEntry> CREATOR = new Parcelable.Creator<VideoDownloadAVPageEntry>() {
        @Override
        public VideoDownloadAVPageEntry createFromParcel(Parcel source) {
            return new VideoDownloadAVPageEntry(source);
        }

        @Override
        public VideoDownloadAVPageEntry[] newArray(int size) {
            return new VideoDownloadAVPageEntry[size];
        }
    };
}
