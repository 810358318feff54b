/*
 * Holds one game's detail-page response as parsed by fastjson from the annotated keys. It covers
 * media, description, screenshots, announcements (reusing BiliGameCenterInfo.Publicity), a page of
 * related videos, the gift list, and contact and website fields. Only the nested Image type is
 * Parcelable; the detail object and the video types are plain beans.
 */
package com.bilibili.game.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BiliGameDetail extends DownloadGame {
    @JSONField(name = "icon")
    public String mIcon;//图标
    @JSONField(name = "video_image")
    public String mVideoImage;//顶部图片
    /**
     * This field and mId, mName, mApkSign, mPkgName, mApkSize and mApkVer redeclare names that
     * DownloadGame already has, which hides the inherited fields. A reference typed as
     * DownloadGame reads the inherited copies, not these. isWebGame reads the inherited
     * mIsWebGame, which is not redeclared here.
     */
    @JSONField(name = "download_link")
    public String mDownloadLink;//下载地址
    @JSONField(name = "id")
    public int mId;
    @JSONField(name = "title")
    public String mName;
    @JSONField(name = "desc")
    public String mDesc; //游戏介绍
    @JSONField(name = "aid")
    public int mAid;//视频ID
    @JSONField(name = "screen_shots")
    public List<Image> mScreenShots;//截图集
    @JSONField(name = "publicities")
    public List<BiliGameCenterInfo.Publicity> mPublicities;//游戏公告
    @JSONField(name = "video_page")
    public VideoPage mVideoPage;//相关视频
    @JSONField(name = "kainfo_list")
    public List<BiliGameGift> mGifts;//游戏礼包集合
    @JSONField(name = "android_sign")
    public String mApkSign;
    @JSONField(name = "android_pkg_name")
    public String mPkgName;
    @JSONField(name = "android_pkg_size")
    public long mApkSize;
    @JSONField(name = "android_pkg_ver")
    public int mApkVer;

    @JSONField(name = "qq_group")
    public int mQQGroup;
    @JSONField(name = "and_qq_group_key")
    public String mQQGroupKey;
    @JSONField(name = "service_qq")
    public int mServiceQQ;
    @JSONField(name = "forum_link")
    public String mForumLink;
    @JSONField(name = "website")
    public String mWedSite;


    /**
     * One entry in the related-video page, parsed from an element of the result array.
     */
    @Keep
    public static class VideoPageResult {
        @JSONField(name = "title")
        public String mTitle;
        @JSONField(name = "author")
        public String mAuthor;
        @JSONField(name = "image")
        public String mImage;
        @JSONField(name = "play")
        public String mPlay;
        @JSONField(name = "aid")
        public int mAid;
        @JSONField(name = "video_review")
        public int mVideoReview;

        /**
         * These three fields carry no JSONField annotation, unlike the rest of the class.
         */
        public int mIndex;
        public int mGameId;
        public boolean mHasTag;
    }

    /**
     * One page of related videos: total count, page size and page number, plus a tag count,
     * wrapped around the mResults list.
     */
    @Keep
    public static class VideoPage {
        @JSONField(name = "total_count")
        public int mTotalCount;
        @JSONField(name = "page_size")
        public int mPageSize;
        @JSONField(name = "page_number")
        public int mPageNumber;
        @JSONField(name = "video_tag_cnt")
        public int mTagCnt;
        @JSONField(name = "result")
        public List<VideoPageResult> mResults;
    }

    /**
     * A screenshot with its URL, width and height. It implements Parcelable on its own, so it can
     * cross components without the rest of the detail.
     */
    @Keep
    public static class Image implements Parcelable {
        @JSONField(name = "url")
        public String src;

        @JSONField(name = "width")
        public int width;

        @JSONField(name = "height")
        public int height;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes src, width and height in that order; the Parcel constructor must read them back
         * in the same order and with the same types.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.src);
            dest.writeInt(this.width);
            dest.writeInt(this.height);
        }

        /**
         * An explicit no-argument constructor is needed because the Parcel constructor below would
         * otherwise remove the implicit one.
         */
        public Image() {
        }

        protected Image(Parcel in) {
            this.src = in.readString();
            this.width = in.readInt();
            this.height = in.readInt();
        }

        /**
         * Android uses this public static field to recreate Image instances and arrays from a
         * Parcel.
         */
        public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
            @Override
            public Image createFromParcel(Parcel source) {
                return new Image(source);
            }

            @Override
            public Image[] newArray(int size) {
                return new Image[size];
            }
        };
    }

    /**
     * Nested objects print through their own toString. Image, VideoPage and BiliGameGift define
     * none, so they appear in Object's default class-and-hash form, while Publicity entries print
     * field by field.
     */
    @Override
    public String toString() {
        return "BiliGameDetail{" +
                "mId=" + mId +
                ", mName='" + mName + '\'' +
                ", mVideoImage='" + mVideoImage + '\'' +
                ", mAid=" + mAid +
                ", mIcon='" + mIcon + '\'' +
                ", mDesc='" + mDesc + '\'' +
                ", mApkSign='" + mApkSign + '\'' +
                ", mPkgName='" + mPkgName + '\'' +
                ", mApkSize=" + mApkSize +
                ", mApkVer=" + mApkVer +
                ", mDownloadLink='" + mDownloadLink + '\'' +
                ", mQQGroup=" + mQQGroup +
                ", mQQGroupKey='" + mQQGroupKey + '\'' +
                ", mServiceQQ=" + mServiceQQ +
                ", mForumLink='" + mForumLink + '\'' +
                ", mWedSite='" + mWedSite + '\'' +
                ", mScreenShots=" + mScreenShots +
                ", mPublicities=" + mPublicities +
                ", mVideoPage=" + mVideoPage +
                ", mGifts=" + mGifts +
                '}';
    }
}
