/*
 * Base type for a downloadable entry. It holds transfer state, byte counts and display fields,
 * serializes them to JSON and to a Parcel, and answers status questions by masking mState through
 * DownloadStatusUtil. Subclasses supply the identity fields, validation and the progress object.
 * JSON keeps only a subset of fields. The Parcel form carries twenty-one base fields in one fixed
 * order, shared by writeToParcel and the Parcel constructor.
 */
package com.bilibili.videodownloader.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.DownloadStatusUtil;
import app.player.StorageFile;

import com.bilibili.videodownloader.model.progress.VideoDownloadProgress;
import com.bilibili.videodownloader.utils.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VideoDownloadEntry<T extends VideoDownloadProgress>
        implements Parcelable, JsonModel, Cloneable {

    /**
     * These identity fields are not written by toJson or writeToParcel here; subclasses recompute
     * them after loading.
     */
    @Nullable protected String entryKey;
    protected long cid;
    @Nullable public String entryId;
    protected long idHash;
    @Nullable protected T progress;

    public VideoDownloadEntry() {
        entryId = "";
        errorCode = 0;
        speed = 0;
        mPreferredVideoQuality = 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes; booleans travel as ints, with 1 meaning
     * true.
     */
    protected VideoDownloadEntry(Parcel in) {
        mMediaType = in.readInt();
        mHasDashAudio = in.readInt() == 1;
        mState = in.readInt();
        mTotalBytes = in.readLong();
        mDownloadedBytes = in.readLong();
        errorCode = in.readInt();
        lastProgressTime = in.readLong();
        mTitle = in.readString();
        mTypeTag = in.readString();
        mCover = in.readString();
        mPreferredVideoQuality = in.readInt();
        mGuessedTotalBytes = in.readLong();
        mTotalTimeMilli = in.readLong();
        updateTime = in.readLong();
        createTime = in.readLong();
        localPath = in.readString();
        extraInfo = in.readString();
        speed = in.readInt();
        mDanmakuCount = in.readInt();
        dirty = in.readInt() == 1;
        extraTag = in.readString();
    }

    /**
     * Copies a progress snapshot onto this entry's state, error, size, time and flag fields; the
     * snapshot itself is not stored in the progress field.
     */
    public void applyProgress(@NonNull T progress) {
        mState = progress.state;
        lastProgressTime = progress.timeStamp;
        errorCode = progress.type;
        mTotalBytes = progress.totalBytes;
        mDownloadedBytes = progress.downloadedBytes;
        updateTime = progress.speed;
        createTime = progress.pageCount;
        mTotalTimeMilli = progress.totalTimeMilli;
        mGuessedTotalBytes = progress.guessedTotalBytes;
        speed = progress.sourceType;
        mDanmakuCount = progress.danmakuCount;
        dirty = progress.isMultiPart;
    }

    public String getEntryId() {
        return entryId;
    }

    public final String getEntryKey() {
        return entryKey;
    }

    public final long getCid() {
        return cid;
    }

    /**
     * Copies only the cover, type tag, local path, downloaded bytes, preferred quality and both
     * timestamps from the other entry; state, totals and title stay as they were.
     */
    public void mergeFrom(VideoDownloadEntry entry) {
        mCover = entry.mCover;
        mTypeTag = entry.mTypeTag;
        localPath = entry.localPath;
        mDownloadedBytes = entry.mDownloadedBytes;
        mPreferredVideoQuality = entry.mPreferredVideoQuality;
        updateTime = entry.updateTime;
        createTime = entry.createTime;
    }

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        mMediaType = jsonObject.optInt("media_type", DEFAULT_MEDIA_TYPE);
        mHasDashAudio = jsonObject.optBoolean("has_dash_audio");
        // Only completion survives a JSON round trip: true restores state 768, and anything else
        // gives 512. Because toJson writes isFinished, a 768 entry whose secondary bits are 16
        // comes back as 512.
        mState = jsonObject.optBoolean("is_completed") ? 768 : 512;
        mTotalBytes = jsonObject.optLong("total_bytes");
        mDownloadedBytes = jsonObject.optLong("downloaded_bytes");

        mCover = jsonObject.optString("cover");
        mTitle = jsonObject.optString("title");
        mTypeTag = jsonObject.optString("type_tag");
        mPreferredVideoQuality = jsonObject.optInt("prefered_video_quality");
        mGuessedTotalBytes = jsonObject.optLong("guessed_total_bytes");
        mTotalTimeMilli = jsonObject.optLong("total_time_milli");
        mDanmakuCount = jsonObject.optInt("danmaku_count");
        updateTime = jsonObject.optLong("time_update_stamp");
        createTime = jsonObject.optLong("time_create_stamp");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // errorCode, speed, localPath, extraInfo, dirty, extraTag and lastProgressTime are not
        // written here, and fromJson does not read them.
        JSONObject json = new JSONObject();
        json.put("media_type", mMediaType);
        json.put("has_dash_audio", mHasDashAudio);
        json.put("is_completed", isFinished());
        json.put("total_bytes", mTotalBytes);
        json.put("downloaded_bytes", mDownloadedBytes);
        json.put("title", mTitle);
        json.put("type_tag", mTypeTag);
        json.put("cover", mCover);
        // The "prefered_video_quality" key must match the one fromJson reads.
        json.put("prefered_video_quality", mPreferredVideoQuality);
        json.put("guessed_total_bytes", mGuessedTotalBytes);
        json.put("total_time_milli", mTotalTimeMilli);
        json.put("danmaku_count", mDanmakuCount);
        json.put("time_update_stamp", updateTime);
        json.put("time_create_stamp", createTime);

        return json;
    }

    /**
     * Fills gaps after loading from storage. An empty type tag becomes "any". A non-positive
     * update time takes the entry file's modification time, and a non-positive create time takes
     * its parent directory's. localPath is always reset to the parent directory's URI.
     */
    public void updateFromSource(@NonNull StorageFile entryFile) throws JSONException {
        if (TextUtils.isEmpty(mTypeTag)) {
            mTypeTag = "any";
        }

        if (updateTime <= 0) {
            updateTime = entryFile.lastModified();
        }

        if (createTime <= 0) {
            createTime = entryFile.getParentFile().lastModified();
        }

        localPath = entryFile.getParentFile().getUriString();
    }

    public abstract boolean isValid();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change here must be mirrored field for field in the Parcel constructor; subclasses
        // append their own fields after these.
        dest.writeInt(this.mMediaType);
        dest.writeInt(this.mHasDashAudio ? 1 : 0);
        dest.writeInt(this.mState);
        dest.writeLong(this.mTotalBytes);
        dest.writeLong(this.mDownloadedBytes);
        dest.writeInt(this.errorCode);
        dest.writeLong(this.lastProgressTime);
        dest.writeString(this.mTitle);
        dest.writeString(this.mTypeTag);
        dest.writeString(this.mCover);
        dest.writeInt(this.mPreferredVideoQuality);
        dest.writeLong(this.mGuessedTotalBytes);
        dest.writeLong(this.mTotalTimeMilli);
        dest.writeLong(this.updateTime);
        dest.writeLong(this.createTime);
        dest.writeString(this.localPath);
        dest.writeString(this.extraInfo);
        dest.writeInt(this.speed);
        dest.writeInt(this.mDanmakuCount);
        dest.writeInt(this.dirty ? 1 : 0);
        dest.writeString(this.extraTag);
    }

    public final boolean isSizeUnknown() {
        // && binds tighter than ||. The size is unknown when downloaded bytes are negative, or
        // when neither the total nor the guessed total is positive; for example, total 0 with
        // guessed 500 counts as known.
        return mDownloadedBytes < 0 || mTotalBytes <= 0 && mGuessedTotalBytes <= 0;
    }

    public final int getProgressPercent() {
        int percent;
        if (mDownloadedBytes <= 0) {
            percent = 0;
        } else if (mTotalBytes > 0) {
            // 100 * mDownloadedBytes is computed as a long before dividing; for example, 50 of 200
            // bytes gives 25.
            percent = (int) (100 * mDownloadedBytes / mTotalBytes);
        } else if (mGuessedTotalBytes > 0) {
            // Falls back to the guessed size: 50 of 400 gives 12, because integer division drops
            // the fraction.
            percent = (int) (100 * mDownloadedBytes / mGuessedTotalBytes);
        } else {
            percent = 0;
        }

        // Clamps to the range 0 to 100, so downloaded bytes above the total, such as 300 of 200,
        // show 100.
        return Math.min(Math.max(percent, 0), 100);
    }

    private
    @Nullable
    String cachedDescription;

    /**
     * Built once and cached, so later changes to entryId or mTitle do not appear in the result.
     */
    public String describe() {
        if (cachedDescription == null) {
            cachedDescription = "{ "
                    + getEntryId() + ", " + (mTitle != null ? mTitle : "none") + " }";
        }
        return cachedDescription;
    }

    public abstract long getAvid();

    public abstract long getPageId();

    public abstract String getPageTitle();

    public abstract T createProgress();

    public static int DEFAULT_MEDIA_TYPE = 1;

    public static int MEDIA_TYPE_FLV = 2;
    @Keep
    public int mMediaType;

    @Keep
    public boolean mHasDashAudio;

    /**
     * 512 is also the state fromJson gives an unfinished entry; isWaitingToStart accepts it when
     * maskSecondary yields 0.
     */
    @Keep protected int mState = 512;

    @Keep
    public long mTotalBytes;

    @Keep
    public long mDownloadedBytes;

    /**
     * Zero means no error; setState clears it and hasError tests it.
     */
    public int errorCode = 0;

    @Keep
    @Nullable
    public String mTitle;

    @Keep
    @Nullable
    public String mTypeTag;

    @Keep
    @Nullable
    public String mCover;

    @Keep
    public int mPreferredVideoQuality;

    @Keep
    public long mGuessedTotalBytes;

    @Keep
    public long mTotalTimeMilli;

    @Keep
    public int mDanmakuCount;

    public long updateTime;
    public long createTime;

    public long lastProgressTime;

    public int speed;
    @Nullable
    public String localPath;
    @Nullable
    public String extraInfo;
    public boolean dirty = false;
    public String extraTag;


    /**
     * Startable when the primary state is 512 or 1024 (the value isPaused checks), or when the
     * secondary bits are 16 or 32 (the values isSuspended and isBlockedByNetwork check).
     */
    public final boolean isStartable() {
        final int base = DownloadStatusUtil.maskPrimary(mState);
        final int reason = DownloadStatusUtil.maskSecondary(mState);

        return base == 512
                || base == 1024
                || reason == 16
                || reason == 32;
    }

    public final boolean isPlayable() {
        final int base = DownloadStatusUtil.maskPrimary(mState);
        final int reason = DownloadStatusUtil.maskTertiary(mState);

        // Requires primary 768, 512 or 1024, no secondary bits, and a tertiary value other than 1.
        // An entry for which isMerged is true is therefore never playable.
        return (base == 768
                || base == 512
                || base == 1024)
                && DownloadStatusUtil.maskSecondary(mState) == 0
                && reason != 1;
    }

    public final boolean isCompleted() {
        return DownloadStatusUtil.maskPrimary(mState) == 768;
    }

    public final boolean isUnavailable() {
        // Compares the whole state rather than a masked part, so any extra bits make this false.
        return mState == 304;
    }

    public final boolean isFinished() {
        // A completed entry whose secondary bits are 16, the value isSuspended checks, does not
        // count as finished.
        return DownloadStatusUtil.maskPrimary(mState) == 768
                && DownloadStatusUtil.maskSecondary(mState) != 16;
    }

    public final boolean isPaused() {
        return DownloadStatusUtil.maskPrimary(mState) == 1024;
    }

    public final boolean isWaitingToStart() {
        return DownloadStatusUtil.maskPrimary(mState) == 512
                && DownloadStatusUtil.maskSecondary(mState) == 0;
    }

    /**
     * Not final, unlike the other status checks, so subclasses may redefine it.
     */
    public boolean isStopped() {
        return DownloadStatusUtil.maskPrimary(mState) == 1024 ||
                DownloadStatusUtil.maskSecondary(mState) == 16;
    }

    public final boolean isSuspended() {
        return DownloadStatusUtil.maskSecondary(mState) == 16;
    }

    public final boolean isBlockedByNetwork() {
        return DownloadStatusUtil.maskSecondary(mState) == 32;
    }


    /**
     * Both failure checks need primary 256 and differ only in the secondary value: 80 means fatal
     * and 64 means retryable.
     */
    public final boolean isFailedFatal() {
        return DownloadStatusUtil.maskPrimary(mState) == 256 &&
                DownloadStatusUtil.maskSecondary(mState) == 80;
    }

    public final boolean isFailedRetryable() {
        return DownloadStatusUtil.maskPrimary(mState) == 256
                && DownloadStatusUtil.maskSecondary(mState) == 64;
    }

    public final boolean isMerged() {
        int base = DownloadStatusUtil.maskPrimary(mState);
        int reason = DownloadStatusUtil.maskTertiary(mState);

        return base == 768
                && reason == 1;
    }

    public final boolean isTranscoded() {
        int base = DownloadStatusUtil.maskPrimary(mState);
        int reason = DownloadStatusUtil.maskTertiary(mState);

        return base == 768
                && reason == 2;
    }

    public final boolean isPendingMerge() {
        int base = DownloadStatusUtil.maskPrimary(mState);
        int reason = DownloadStatusUtil.maskTertiary(mState);

        return (base == 768
                || base == 512)
                && reason == 3;
    }

    public final boolean hasError() {
        return errorCode != 0;
    }

    public final int getState() {
        return mState;
    }

    /**
     * Replacing the state also clears errorCode and lastException, so a new state never inherits
     * an old failure.
     */
    public final void setState(int state) {
        this.mState = state;
        this.errorCode = 0;
        this.lastException = null;
    }

    /**
     * Unlike setState, this keeps errorCode and lastException, lets DownloadStatusUtil.mergeStatus
     * combine the command with the current state, and returns the result.
     */
    public final int updateState(int command) {
        mState = DownloadStatusUtil.mergeStatus(mState, command);
        return mState;
    }

    @Nullable
    public Exception lastException;
}
