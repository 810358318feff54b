/*
 * Holds the game center home-page response as public fields that fastjson fills from the JSON keys
 * named in each JSONField annotation. The top-level object carries a cache time, a display count
 * and five lists, one per nested item type. BookGift, RecentPlayGame and BiliGame each also have
 * an mIndex that JSON never reads or writes. Callers set it through the chainable setIndex to
 * record the item's position in its list. BiliGame can also be passed between Android components
 * as a Parcelable and can be shallow-copied with clone.
 */
package com.bilibili.game.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 游戏中心首页信息bean
 */
@Keep
public class BiliGameCenterInfo {

    @JSONField(name = "cache_time")
    public int mCacheTime;
    @JSONField(name = "glist_display_cnt")
    public int mGameDisplayCount;
    @JSONField(name = "book_gift")
    public List<BookGift> mBookGiftList;
    @JSONField(name = "last_play")
    public List<RecentPlayGame> mRecentPlayList;
    @JSONField(name = "game_list")
    public List<BiliGame> mGameList;
    @JSONField(name = "publicities")
    public List<Publicity> mPublicityList;
    @JSONField(name = "greetings")
    public List<Greeting> mGreetingList;//问候语

    @Keep
    public static class BookGift {
        @JSONField(name = "id")
        public int mId;
        @JSONField(name = "name")
        public String mName;
        @JSONField(name = "image")
        public String mImageUrl;
        @JSONField(name = "link")
        public String mLink;
        @JSONField(name = "book_status")
        public int mStatus;//1 已预约
        /**
         * Excluded from both parsing and serialising, so a freshly parsed BookGift holds 0 here
         * until setIndex runs.
         */
        @JSONField(deserialize = false, serialize = false)
        public int mIndex;  //用于记录在预约礼包集合中的位置

        /**
         * Returns this so the call can be chained inside a loop, e.g. list.get(i).setIndex(i) both
         * sets and yields the item.
         */
        public BookGift setIndex(int index) {
            this.mIndex = index;
            return this;
        }

        /**
         * Only status 1 counts as booked. A value of 0, a missing book_status (which leaves the
         * int at its default 0) and any other number all give false.
         */
        public boolean isBooked() {
            return (mStatus == 1) ? true : false;
        }

        /**
         * Prints mName under the label mTitle and shows the derived booked flag instead of the raw
         * status, so a status of 2 appears as isBooked='false'.
         */
        @Override
        public String toString() {
            return "BookGift{" +
                    "mId=" + mId +
                    ", mTitle='" + mName + '\'' +
                    ", mImageUrl='" + mImageUrl + '\'' +
                    ", mLink='" + mLink + '\'' +
                    ", isBooked='" + isBooked() + '\'' +
                    '}';
        }
    }

    @Keep
    public static class RecentPlayGame {
        @JSONField(name = "id")
        public int mId;
        @JSONField(name = "name")
        public String mName;
        @JSONField(name = "icon")
        public String mIconUrl;
        @JSONField(name = "android_pkg_name")
        public String mPkgName;
        @JSONField(deserialize = false, serialize = false)
        public int mIndex;  //用于记录在最近游戏集合中的位置

        /**
         * Same chaining pattern as BookGift.setIndex; the value is kept only in memory because
         * mIndex is excluded from JSON.
         */
        public RecentPlayGame setIndex(int index) {
            this.mIndex = index;
            return this;
        }

        @Override
        public String toString() {
            return "RecentPlayGame{" +
                    "mId=" + mId +
                    ", mTitle='" + mName + '\'' +
                    ", mIconUrl='" + mIconUrl + '\'' +
                    ", mPkgName='" + mPkgName + '\'' +
                    '}';
        }
    }

    /**
     * Inherits the id, title, package, signature, size, version, download and H5 fields from
     * DownloadGame and adds display fields for the game list; here the key "icon" maps to
     * mIconUrl.
     */
    @Keep
    public static class BiliGame extends DownloadGame implements Parcelable, Cloneable {
        @JSONField(name = "summary")
        public String mSummary;//游戏介绍
        @JSONField(name = "icon")
        public String mIconUrl;//游戏图标
        @JSONField(name = "hot")
        public int mHot;//热门
        @JSONField(name = "new")
        public int mNew;//新游
        @JSONField(name = "isShowTag")
        public boolean mIsShowTag;
        /**
         * Unlike the other two index fields, this one is written to and read from a Parcel, so a
         * position set before parcelling survives the trip.
         */
        @JSONField(deserialize = false, serialize = false)
        public int mIndex;  //用于记录在游戏集合中的位置

        public BiliGame setIndex(int index) {
            this.mIndex = index;
            return this;
        }

        /**
         * Declared explicitly because adding the Parcel constructor below removes Java's implicit
         * no-argument constructor, which plain new BiliGame() calls need.
         */
        public BiliGame() {

        }

        /**
         * Object.clone makes a shallow copy: primitives are copied and the String fields point at
         * the same instances, which is harmless because Strings are immutable. The class
         * implements Cloneable, so the exception is not expected, but if it were thrown the method
         * would return null.
         */
        @Override
        public BiliGame clone() {
            BiliGame thief = null;
            try {
                thief = (BiliGame) super.clone();
            } catch (CloneNotSupportedException e) {
            }
            return thief;
        }

        @Override
        public String toString() {
            return "BiliGame{" +
                    "mId=" + mId +
                    ", mTitle='" + mName + '\'' +
                    ", mSummary='" + mSummary + '\'' +
                    ", mHot='" + mHot + '\'' +
                    ", mNew='" + mNew + '\'' +
                    ", mIsShowTag='" + mIsShowTag + '\'' +
                    ", mApkSign='" + mApkSign + '\'' +
                    ", mPkgName='" + mPkgName + '\'' +
                    ", mApkSize=" + mApkSize +
                    ", mApkVer=" + mApkVer +
                    ", mDownloadLink='" + mDownloadLink + '\'' +
                    ", mIconUrl='" + mIconUrl + '\'' +
                    ", mIsWebGame= " + mIsWebGame + '\'' +
                    ", mWebGameLink= " + mWebGameLink + '\'' +
                    '}';
        }

        /**
         * 0 declares that the parcelled data contains no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes 15 values in a fixed sequence: this class's own fields first, then the inherited
         * DownloadGame fields. The Parcel constructor must read the same types in the same order,
         * so a new field has to be added at the same position in both methods.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mSummary);
            dest.writeString(this.mIconUrl);
            dest.writeInt(this.mHot);
            dest.writeInt(this.mNew);
            // Parcel has no boolean writer in this form, so the flag travels as a byte, 1 for true
            // and 0 for false.
            dest.writeByte(this.mIsShowTag ? (byte) 1 : (byte) 0);
            dest.writeInt(this.mIndex);
            dest.writeInt(this.mIsWebGame);
            dest.writeString(this.mWebGameLink);
            dest.writeInt(this.mId);
            dest.writeString(this.mName);
            dest.writeString(this.mApkSign);
            dest.writeString(this.mPkgName);
            dest.writeLong(this.mApkSize);
            dest.writeInt(this.mApkVer);
            dest.writeString(this.mDownloadLink);
        }

        /**
         * Any mismatch with writeToParcel shifts the values silently; for example, swapping two
         * readInt calls here would exchange mHot and mNew.
         */
        protected BiliGame(Parcel in) {
            this.mSummary = in.readString();
            this.mIconUrl = in.readString();
            this.mHot = in.readInt();
            this.mNew = in.readInt();
            // Any nonzero byte reads back as true, which matches the 1/0 written in writeToParcel.
            this.mIsShowTag = in.readByte() != 0;
            this.mIndex = in.readInt();
            this.mIsWebGame = in.readInt();
            this.mWebGameLink = in.readString();
            this.mId = in.readInt();
            this.mName = in.readString();
            this.mApkSign = in.readString();
            this.mPkgName = in.readString();
            this.mApkSize = in.readLong();
            this.mApkVer = in.readInt();
            this.mDownloadLink = in.readString();
        }

        /**
         * Android looks up this public static CREATOR field to rebuild single BiliGame objects and
         * arrays from a Parcel.
         */
        public static final Creator<BiliGame> CREATOR = new Creator<BiliGame>() {
            @Override
            public BiliGame createFromParcel(Parcel source) {
                return new BiliGame(source);
            }

            @Override
            public BiliGame[] newArray(int size) {
                return new BiliGame[size];
            }
        };
    }

    @Keep
    public static class Publicity {
        @JSONField(name = "title")
        public String mTitle;
        @JSONField(name = "pub_time")
        public String mPublicTime;
        @JSONField(name = "link")
        public String mLink;

        @Override
        public String toString() {
            return "Publicity{" +
                    "mTitle=" + mTitle +
                    ", mPublicTime='" + mPublicTime + '\'' +
                    ", mLink='" + mLink + '\'' +
                    '}';
        }
    }

    @Keep
    public static class Greeting {
        @JSONField(name = "context")
        public String mContent;
    }

}
