package tv.danmaku.biliplayer.basic.context;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bilibili.lib.media.resolver.params.ResolveMediaResourceParams;
import com.bilibili.lib.media.resolver.params.ResolveResourceExtra;

import java.io.Serializable;

/**
 * What the player needs to resolve one page (part or episode) of a video into playable media: the
 * ids, the page, where the play came from, the wanted quality, and extra values by key.
 */
public class ResolveResourceParams implements Parcelable {
    public String mFrom;
    public long mCid;
    public String mVid;
    public String mRawVid;
    public String mLink;
    public boolean mHasAlias;
    public long mAvid;
    public int mPage;
    public String mPageTitle;
    public int mTid;
    public String mWeb;
    public String mSeasonId;
    public long mEpisodeId;
    public String mPageIndex;
    public String mPageShowIndex;
    public String mSectionTitle;
    public boolean mIsPrevueSection;
    public String mEpCover;
    public String mReleaseDate;
    public String mShareUrl;
    public String mShortLink;
    public String mShareCopy;
    public String mShareSubTitle;
    public String mNewShareSubtitle;
    public int mExpectedQuality;
    public String mExpectedTypeTag;
    public int mFnVal;
    public int mFnVer;
    public int mFromAutoPlay;
    public long mStartTimeMS;
    public boolean mIs6MinPreview;
    public boolean mEnablePlayUrlHttps;
    public boolean mCanProjectionScreen;
    public boolean mResolveBiliCdnPlay;
    public int mCodecMode;
    public String mSpmid;
    public String mFromSpmid;
    public String mLocalSession;
    public InteractParams mInterParam;
    public AdParams mAdParams;
    public ExtraParams mExtraParams = new ExtraParams();

    public ResolveResourceParams() {
    }

    public ResolveResourceParams(String from, long cid, String vid, String rawVid, String link, boolean hasAlias,
                                 long avid, int page, String pageTitle, int tid, String web, int fnVal, int fnVer) {
        this.mFrom = from;
        this.mCid = cid;
        this.mVid = vid;
        this.mRawVid = rawVid;
        this.mLink = link;
        this.mHasAlias = hasAlias;
        this.mAvid = avid;
        this.mPage = page;
        this.mPageTitle = pageTitle;
        this.mTid = tid;
        this.mWeb = web;
        this.mFnVal = fnVal;
        this.mFnVer = fnVer;
    }

    public boolean isBangumi() {
        return mEpisodeId > 0 || !TextUtils.isEmpty(mSeasonId);
    }

    public boolean isClip() {
        return "clip".equals(mFrom);
    }

    public boolean isEmptyCid() {
        return mCid <= 0;
    }

    /** The ids that the play URL and the danmaku need (cid and avid) are there, else they are resolved first. */
    public boolean isNecessaryParamsCompletly() {
        return !isEmptyCid() && mAvid > 0;
    }

    public long getSeasonId() {
        try {
            return TextUtils.isEmpty(mSeasonId) ? 0 : Long.parseLong(mSeasonId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The wanted quality, or, when none is set, the one that the last resolved type tag names.
     */
    public int getQualityInt() {
        return mExpectedQuality > 0 ? mExpectedQuality : getQualityFromTypeTag(mExpectedTypeTag);
    }

    /**
     * A type tag ends with its quality number after the last dot, such as "lua.flv.bili2api.80";
     * a tag with no number gives 0.
     */
    public static int getQualityFromTypeTag(String typeTag) {
        if (TextUtils.isEmpty(typeTag)) {
            return 0;
        }
        String last = typeTag.substring(typeTag.lastIndexOf('.') + 1);
        try {
            return Integer.parseInt(last);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * What the media resolver is asked for: this page's cid, source, wanted quality and type tag,
     * the playurl format, and the play session.
     */
    public ResolveMediaResourceParams obtainMediaResourceParams() {
        ResolveMediaResourceParams params = new ResolveMediaResourceParams(mCid, mExpectedQuality, mExpectedTypeTag,
                mFrom, false, mFnVer, mFnVal);
        params.setSession(mLocalSession);
        return params;
    }

    /**
     * What the resolve request carries beside the page: the archive, episode and season, the raw
     * vid, and the page's tracking ids.
     */
    public ResolveResourceExtra obtainResourceExtra() {
        ResolveResourceExtra extra = new ResolveResourceExtra();
        extra.setAvid(mAvid);
        extra.setEpisodeId(mEpisodeId);
        extra.setBangumiId(getSeasonId());
        extra.setRawVid(mRawVid);
        extra.setSpmid(mSpmid);
        extra.setFromSpmid(mFromSpmid);
        extra.setProjection(mCanProjectionScreen);
        return extra;
    }

    /**
     * Values by key, kept in a Bundle so that they travel with the params.
     */
    public static class ExtraParams {
        private final Bundle bundle;

        public ExtraParams() {
            this(new Bundle());
        }

        ExtraParams(Bundle bundle) {
            this.bundle = bundle;
        }

        public Bundle getBundle() {
            return bundle;
        }

        public void set(String key, Object value) {
            if (TextUtils.isEmpty(key)) {
                return;
            }
            if (value == null) {
                bundle.remove(key);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Parcelable) {
                bundle.putParcelable(key, (Parcelable) value);
            } else if (value instanceof Serializable) {
                bundle.putSerializable(key, (Serializable) value);
            } else {
                throw new IllegalArgumentException("unsupported value for " + key);
            }
        }

        /**
         * The stored value when it has the default's type; with a null default any stored value.
         */
        @SuppressWarnings("unchecked")
        public <T> T get(String key, T defValue) {
            Object out = bundle.get(key);
            if (out == null) {
                return defValue;
            }
            if (defValue == null || defValue.getClass().isInstance(out)) {
                return (T) out;
            }
            return defValue;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFrom);
        dest.writeLong(mCid);
        dest.writeString(mVid);
        dest.writeString(mRawVid);
        dest.writeString(mLink);
        dest.writeInt(mHasAlias ? 1 : 0);
        dest.writeLong(mAvid);
        dest.writeInt(mPage);
        dest.writeString(mPageTitle);
        dest.writeInt(mTid);
        dest.writeString(mWeb);
        dest.writeString(mSeasonId);
        dest.writeLong(mEpisodeId);
        dest.writeString(mPageIndex);
        dest.writeString(mPageShowIndex);
        dest.writeString(mSectionTitle);
        dest.writeInt(mIsPrevueSection ? 1 : 0);
        dest.writeString(mEpCover);
        dest.writeString(mReleaseDate);
        dest.writeString(mShareUrl);
        dest.writeString(mShortLink);
        dest.writeString(mShareCopy);
        dest.writeString(mShareSubTitle);
        dest.writeString(mNewShareSubtitle);
        dest.writeInt(mExpectedQuality);
        dest.writeString(mExpectedTypeTag);
        dest.writeInt(mFnVal);
        dest.writeInt(mFnVer);
        dest.writeInt(mFromAutoPlay);
        dest.writeLong(mStartTimeMS);
        dest.writeInt(mIs6MinPreview ? 1 : 0);
        dest.writeInt(mEnablePlayUrlHttps ? 1 : 0);
        dest.writeInt(mCanProjectionScreen ? 1 : 0);
        dest.writeInt(mResolveBiliCdnPlay ? 1 : 0);
        dest.writeInt(mCodecMode);
        dest.writeString(mSpmid);
        dest.writeString(mFromSpmid);
        dest.writeString(mLocalSession);
        dest.writeParcelable(mInterParam, flags);
        dest.writeBundle(mExtraParams.getBundle());
    }

    /** A copy of other, through the parcel. */
    public ResolveResourceParams(ResolveResourceParams other) {
        this(parcelOf(other));
    }

    private static Parcel parcelOf(ResolveResourceParams params) {
        Parcel parcel = Parcel.obtain();
        params.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    protected ResolveResourceParams(Parcel in) {
        mFrom = in.readString();
        mCid = in.readLong();
        mVid = in.readString();
        mRawVid = in.readString();
        mLink = in.readString();
        mHasAlias = in.readInt() == 1;
        mAvid = in.readLong();
        mPage = in.readInt();
        mPageTitle = in.readString();
        mTid = in.readInt();
        mWeb = in.readString();
        mSeasonId = in.readString();
        mEpisodeId = in.readLong();
        mPageIndex = in.readString();
        mPageShowIndex = in.readString();
        mSectionTitle = in.readString();
        mIsPrevueSection = in.readInt() == 1;
        mEpCover = in.readString();
        mReleaseDate = in.readString();
        mShareUrl = in.readString();
        mShortLink = in.readString();
        mShareCopy = in.readString();
        mShareSubTitle = in.readString();
        mNewShareSubtitle = in.readString();
        mExpectedQuality = in.readInt();
        mExpectedTypeTag = in.readString();
        mFnVal = in.readInt();
        mFnVer = in.readInt();
        mFromAutoPlay = in.readInt();
        mStartTimeMS = in.readLong();
        mIs6MinPreview = in.readInt() == 1;
        mEnablePlayUrlHttps = in.readInt() == 1;
        mCanProjectionScreen = in.readInt() == 1;
        mResolveBiliCdnPlay = in.readInt() == 1;
        mCodecMode = in.readInt();
        mSpmid = in.readString();
        mFromSpmid = in.readString();
        mLocalSession = in.readString();
        mInterParam = in.readParcelable(InteractParams.class.getClassLoader());
        Bundle extras = in.readBundle(getClass().getClassLoader());
        mExtraParams = new ExtraParams(extras != null ? extras : new Bundle());
    }

    public static final Creator<ResolveResourceParams> CREATOR = new Creator<ResolveResourceParams>() {
        @Override
        public ResolveResourceParams createFromParcel(Parcel in) {
            return new ResolveResourceParams(in);
        }

        @Override
        public ResolveResourceParams[] newArray(int size) {
            return new ResolveResourceParams[size];
        }
    };
}
