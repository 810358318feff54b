/*
 * Describes a clip for another listing shape, decoded from JSON by fastjson and passed as a
 * Parcelable. Unlike ClipVideo, its counters and ctime are longs, and its cover is a plain string
 * rather than a ClipCover. The Parcel constructor and writeToParcel must list the same fields in
 * the same order.
 */
package com.bilibili.bplus.clipvideo.core.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

@Keep
public class ClipVideoMain implements Parcelable {

    @JSONField(name = "id")
    public long mVideoId;
    @JSONField(name = "cover")
    public String mCover;
    @JSONField(name = "duration")
    public long mDuration;
    @JSONField(name = "tag")
    public String mTag;
    @JSONField(name = "title")
    public String mTitle;
    @JSONField(name = "playurl")
    public String mVideoPlayurl;
    @JSONField(name = "backup_playurl")
    public ArrayList<String> mBackUpVideoPlayUrl;
    /**
     * The ctime key fills mUploadTime as a long, whereas ClipVideo keeps its upload_time as a
     * String.
     */
    @JSONField(name = "ctime")
    public long mUploadTime;
    @JSONField(name = "view")
    public long mWatchNum;
    @JSONField(name = "damaku")
    public long mDamakuNum;
    @JSONField(name = "reply")
    public long mCommentNum;
    @JSONField(name = "upload_time_text")
    public String mUploadTimeText;
    @JSONField(name = "width")
    public int mWidth;
    @JSONField(name = "height")
    public int mHeight;
    @JSONField(name = "is_fav")
    public boolean isFav;
    @JSONField(name = "first_pic")
    public String mFirstPicUrl;

    public ClipVideoMain() {

    }

    /**
     * Reads fields in the exact order writeToParcel writes them; a change to one method needs the
     * same change in the other, or every later field is misread.
     */
    protected ClipVideoMain(Parcel in) {
        mVideoId = in.readLong();
        mCover = in.readString();
        mDuration = in.readLong();
        mTag = in.readString();
        mTitle = in.readString();
        mVideoPlayurl = in.readString();
        // A null backup list written by writeStringList reads back as null, not as an empty list.
        mBackUpVideoPlayUrl = in.createStringArrayList();
        mUploadTime = in.readLong();
        mWatchNum = in.readLong();
        mDamakuNum = in.readLong();
        mCommentNum = in.readLong();
        mUploadTimeText = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
        // isFav crosses the parcel as a single byte, and any nonzero value reads back as true.
        isFav = in.readByte() != 0;
        mFirstPicUrl = in.readString();
    }

    public static final Creator<ClipVideoMain> CREATOR = new Creator<ClipVideoMain>() {
        @Override
        public ClipVideoMain createFromParcel(Parcel in) {
            return new ClipVideoMain(in);
        }

        @Override
        public ClipVideoMain[] newArray(int size) {
            return new ClipVideoMain[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the longs, strings, string list, ints and boolean byte in the order the Parcel
     * constructor expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mVideoId);
        dest.writeString(mCover);
        dest.writeLong(mDuration);
        dest.writeString(mTag);
        dest.writeString(mTitle);
        dest.writeString(mVideoPlayurl);
        dest.writeStringList(mBackUpVideoPlayUrl);
        dest.writeLong(mUploadTime);
        dest.writeLong(mWatchNum);
        dest.writeLong(mDamakuNum);
        dest.writeLong(mCommentNum);
        dest.writeString(mUploadTimeText);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeByte((byte) (isFav ? 1 : 0));
        dest.writeString(mFirstPicUrl);
    }
}
