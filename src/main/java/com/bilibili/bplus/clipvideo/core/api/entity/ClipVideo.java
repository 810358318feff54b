/*
 * Models one clip whose mType holds a kind code, with VIDEO_TYPE and HTML_TYPE as the defined
 * values. fastjson decodes it from JSON, and Android components pass it as a Parcelable.
 * isCheckIlLegal and getCheckIlLegalText read the status fields together: the first decides
 * whether the clip is in a rejected or banned state, and the second picks the text to show. The
 * Parcel constructor and writeToParcel are a matched pair that must list the same fields in the
 * same order, while isUnExist and isNoConnect are not in that list and read back false after a
 * round trip.
 */
package com.bilibili.bplus.clipvideo.core.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ClipVideo implements Parcelable {

    /**
     * These are the values expected in mType, but nothing in this class checks that mType holds
     * one of them.
     */
    public static final int VIDEO_TYPE = 0;
    public static final int HTML_TYPE = 1;

    @JSONField(name = "type")
    public int mType;
    @JSONField(name = "id")
    public long mId;
    @JSONField(name = "description")
    public String mDesc;
    @JSONField(name = "landpage_title")
    public String mLinkTitle;
    @JSONField(name = "video_time")
    public int mVideoTime;
    @JSONField(name = "video_playurl")
    public String mVideoPlayurl;
    @JSONField(name = "backup_playurl")
    public ArrayList<String> mBackUpVideoPlayUrl;
    @JSONField(name = "damaku_num")
    public int mDamakuNum;
    @JSONField(name = "watched_num")
    public int mWatchedNum;
    @JSONField(name = "reply")
    public int mCommentNum;
    @JSONField(name = "share_num")
    public int mSharedNum;
    @JSONField(name = "share_url")
    public String mShareUrl;
    @JSONField(name = "enshrine_num")
    public int mCollectedNum;
    @JSONField(name = "jump_url")
    public String mJumpUrl;
    @JSONField(name = "upload_time")
    public String mUploadTime;
    @JSONField(name = "tags")
    public List<String> mTagLists;

    // video status

    /**
     * 0：课程发布 1：课程保存 -1：课程拒绝 -2：课程屏蔽
     */
    @JSONField(name = "status")
    public int mStatus;

    /**
     * 状态描述文本
     */
    @JSONField(name = "status_text")
    public String mStatusText;

    /**
     * 课程发布状态 0：课程发布 -1：课程拒绝 -2：课程屏蔽
     */
    @JSONField(name = "verify_status")
    public String mVerifyStatus;

    /**
     * 课程状态描述 包含 机器审核中 人工审核中 等状态/发布原因
     */
    @JSONField(name = "verify_status_text")
    public String mVerifyStatusText;

    @JSONField(name = "upload_time_text")
    public String mUploadTimeText;

    @JSONField(name = "video_size")
    public long mVideoSize;

    @JSONField(name = "cover")
    public ClipCover mCover;
    @JSONField(name = "is_fav")
    public boolean isFav;
    @JSONField(name = "show_status")
    public int mShowStatus;



    /**
     * 标记视频是否被删除了
     */
    public boolean isUnExist;
    /**
     * 标记视频是否正在联网中
     */
    public boolean isNoConnect;
    /**
     * cfrom
     */
    @JSONField(name = "cfrom")
    public int mCFrom;

    /**
     * width
     * 宽
     */
    @JSONField(name = "width")
    public int mWidth;

    /**
     * height
     * 高
     */
    @JSONField(name = "height")
    public int mHeight;

    /**
     * first_pic
     */
    @JSONField(name = "first_pic")
    public String mFirstPicUrl;

    public ClipVideo() {
    }

    /**
     * True when mStatus is below ClipVideoStatus.normal, or when mVerifyStatus textually equals
     * the banned or rejected code; && binds tighter than ||, so the null check guards only the
     * string comparisons. Example: mStatus 1 with mVerifyStatus "-1" gives true through the second
     * branch, while mStatus 0 with a null mVerifyStatus gives false.
     */
    public boolean isCheckIlLegal() {
        return mStatus < ClipVideoStatus.normal
                || mVerifyStatus != null && (mVerifyStatus.equals(String.valueOf(ClipVideoStatus.banned)) || mVerifyStatus.equals(String.valueOf(ClipVideoStatus.rejected)));
    }

    /**
     * Prefers mStatusText and falls back to mVerifyStatusText; when both are null or empty it
     * returns an empty string, never null.
     */
    public String getCheckIlLegalText() {
        if (!TextUtils.isEmpty(mStatusText)) {
            return mStatusText;
        } else if (!TextUtils.isEmpty(mVerifyStatusText)) {
            return mVerifyStatusText;
        } else {
            return "";
        }
    }

    /**
     * Reads every field in the same order writeToParcel writes it, so the two methods must change
     * together or later fields are read from the wrong bytes.
     */
    protected ClipVideo(Parcel in) {
        mType = in.readInt();
        mId = in.readLong();
        mDesc = in.readString();
        mLinkTitle = in.readString();
        mVideoTime = in.readInt();
        mVideoPlayurl = in.readString();
        // createStringArrayList returns null when writeStringList was given null, so a missing
        // backup list stays null rather than becoming empty.
        mBackUpVideoPlayUrl = in.createStringArrayList();
        mDamakuNum = in.readInt();
        mWatchedNum = in.readInt();
        mCommentNum = in.readInt();
        mSharedNum = in.readInt();
        mShareUrl = in.readString();
        mCollectedNum = in.readInt();
        mJumpUrl = in.readString();
        mUploadTime = in.readString();
        mTagLists = in.createStringArrayList();
        mStatus = in.readInt();
        mStatusText = in.readString();
        mVerifyStatus = in.readString();
        mVerifyStatusText = in.readString();
        mUploadTimeText = in.readString();
        mVideoSize = in.readLong();
        // Passing ClipCover's class loader lets the nested cover be rebuilt; a null mCover written
        // by writeParcelable reads back as null.
        mCover = in.readParcelable(ClipCover.class.getClassLoader());
        isFav = in.readByte() != 0;
        mShowStatus = in.readInt();
        mCFrom = in.readInt();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mFirstPicUrl = in.readString();
    }

    public static final Creator<ClipVideo> CREATOR = new Creator<ClipVideo>() {
        @Override
        public ClipVideo createFromParcel(Parcel in) {
            return new ClipVideo(in);
        }

        @Override
        public ClipVideo[] newArray(int size) {
            return new ClipVideo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them, nesting mCover with the
     * same flags and leaving out the local isUnExist and isNoConnect flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeLong(mId);
        dest.writeString(mDesc);
        dest.writeString(mLinkTitle);
        dest.writeInt(mVideoTime);
        dest.writeString(mVideoPlayurl);
        dest.writeStringList(mBackUpVideoPlayUrl);
        dest.writeInt(mDamakuNum);
        dest.writeInt(mWatchedNum);
        dest.writeInt(mCommentNum);
        dest.writeInt(mSharedNum);
        dest.writeString(mShareUrl);
        dest.writeInt(mCollectedNum);
        dest.writeString(mJumpUrl);
        dest.writeString(mUploadTime);
        dest.writeStringList(mTagLists);
        dest.writeInt(mStatus);
        dest.writeString(mStatusText);
        dest.writeString(mVerifyStatus);
        dest.writeString(mVerifyStatusText);
        dest.writeString(mUploadTimeText);
        dest.writeLong(mVideoSize);
        dest.writeParcelable(mCover, flags);
        dest.writeByte((byte) (isFav ? 1 : 0));
        dest.writeInt(mShowStatus);
        dest.writeInt(mCFrom);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeString(mFirstPicUrl);
    }
}
