/*
 * Carries share data for a dynamic between Android components as a Parcelable. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them: cover, title,
 * contentId, type, authorName, repostContent, jumpUrl.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

/**
 * 可 Parcel 传递的动态分享信息
 */
@Keep
public class FollowingShareInfo implements Parcelable {

    @Nullable
    public String cover;

    @Nullable
    public String title;

    public long contentId;

    public int type;

    @Nullable
    public String authorName;

    /**
     * 转发动态所需的内容
     */
    @Nullable
    public String repostContent;

    /**
     * 跳转 url
     */
    @Nullable
    public String jumpUrl;


    public FollowingShareInfo() {
    }

    /**
     * Copies all seven values as given, and any of the string fields may be null.
     */
    public FollowingShareInfo(String cover, String title, long contentId, int type, String authorName, String repostContent, String jumpUrl) {
        this.cover = cover;
        this.title = title;
        this.contentId = contentId;
        this.type = type;
        this.authorName = authorName;
        this.repostContent = repostContent;
        this.jumpUrl = jumpUrl;
    }

    /**
     * A field added to writeToParcel must be read here at the same position. Otherwise every later
     * field is read from the wrong offset.
     */
    protected FollowingShareInfo(Parcel in) {
        this.cover = in.readString();
        this.title = in.readString();
        this.contentId = in.readLong();
        this.type = in.readInt();
        this.authorName = in.readString();
        this.repostContent = in.readString();
        this.jumpUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cover);
        dest.writeString(this.title);
        dest.writeLong(this.contentId);
        dest.writeInt(this.type);
        dest.writeString(this.authorName);
        dest.writeString(this.repostContent);
        dest.writeString(this.jumpUrl);
    }

    /**
     * Android uses this to rebuild instances. newArray returns an array of nulls of the requested
     * size.
     */
    public static final Creator<FollowingShareInfo> CREATOR = new Creator<FollowingShareInfo>() {
        @Override
        public FollowingShareInfo createFromParcel(Parcel source) {
            return new FollowingShareInfo(source);
        }

        @Override
        public FollowingShareInfo[] newArray(int size) {
            return new FollowingShareInfo[size];
        }
    };
}
