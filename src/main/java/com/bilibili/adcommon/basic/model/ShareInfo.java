/*
 * Holds the title, subtitle and image URL used to share an ad, read from JSON under the keys
 * title, subtitle and image_url. It is passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the three strings in the same order.
 */
package com.bilibili.adcommon.basic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Keeps the class and its members from being stripped or renamed by the shrinker, since the JSON
 * fields are bound by reflection.
 */
@Keep
public class ShareInfo implements Parcelable {
    @Nullable
    @JSONField(name = "title")
    private String shareTitle;
    @Nullable
    @JSONField(name = "subtitle")
    private String shareSubtitle;
    @Nullable
    @JSONField(name = "image_url")
    private String shareImg;

    @Nullable
    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(@Nullable String shareTitle) {
        this.shareTitle = shareTitle;
    }

    @Nullable
    public String getShareSubtitle() {
        return shareSubtitle;
    }

    public void setShareSubtitle(@Nullable String shareSubtitle) {
        this.shareSubtitle = shareSubtitle;
    }

    @Nullable
    public String getShareImg() {
        return shareImg;
    }

    public void setShareImg(@Nullable String shareImg) {
        this.shareImg = shareImg;
    }

    // region Parcelable
    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is title, subtitle, image, and it must match the reads in the Parcel
        // constructor or the fields come back swapped.
        dest.writeString(this.shareTitle);
        dest.writeString(this.shareSubtitle);
        dest.writeString(this.shareImg);
    }

    public ShareInfo() {
    }

    protected ShareInfo(Parcel in) {
        this.shareTitle = in.readString();
        this.shareSubtitle = in.readString();
        this.shareImg = in.readString();
    }

    /**
     * Android's Parcelable contract requires this static CREATOR to rebuild instances from a
     * Parcel.
     */
    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel source) {
            return new ShareInfo(source);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
    // endregion
}
