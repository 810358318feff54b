/*
 * User record mapped from JSON, including a nested vip object, and passed as a Parcelable.
 * checkValid treats any positive uid as a usable user.
 */
package com.bilibili.bplus.painting.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PaintingUser implements Parcelable {

    @JSONField(name = "vip")
    public VipBean vip;
    /**
     * Has no JSONField annotation, so fastjson matches it by the field name uid.
     */
    public long uid;
    @JSONField(name = "head_url")
    public String headUrl;
    public String name;
    @JSONField(name = "upload_count")
    public String uploadCount;

    /**
     * Zero or negative ids, including the default 0 when the JSON lacks uid, count as invalid.
     */
    public boolean checkValid() {
        return uid > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes uid, headUrl, name and uploadCount in the order the Parcel constructor reads them
        // back.
        dest.writeLong(this.uid);
        dest.writeString(this.headUrl);
        dest.writeString(this.name);
        dest.writeString(this.uploadCount);
    }

    public PaintingUser() {
    }

    protected PaintingUser(Parcel in) {
        this.uid = in.readLong();
        this.headUrl = in.readString();
        this.name = in.readString();
        this.uploadCount = in.readString();
    }

    public static final Parcelable.Creator<PaintingUser> CREATOR = new Parcelable.Creator<PaintingUser>() {
        @Override
        public PaintingUser createFromParcel(Parcel source) {
            return new PaintingUser(source);
        }

        @Override
        public PaintingUser[] newArray(int size) {
            return new PaintingUser[size];
        }
    };

    @Keep
    public static class VipBean {

        public int vipType;
        public int vipStatus;
    }
}
