/*
 * Holds level progress parsed by fastjson from snake_case keys and passed between components as a
 * Parcelable.
 */
package com.bilibili.lib.account.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

@Deprecated
public class BiliLevelInfo implements Parcelable {
    @JSONField(
        name = "current_level"
    )
    public int currentLevel;
    @JSONField(
        name = "current_min"
    )
    public int currentMin;
    @JSONField(
        name = "current_exp"
    )
    public int currentExp;
    @JSONField(
        name = "next_exp"
    )
    public String nextExp;
    public static final Creator<BiliLevelInfo> CREATOR =
        new Creator<BiliLevelInfo>() {
            @Override
            public BiliLevelInfo createFromParcel(Parcel source) {
                return new BiliLevelInfo(source);
            }

            @Override
            public BiliLevelInfo[] newArray(int size) {
                return new BiliLevelInfo[size];
            }
        };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.currentLevel);
        dest.writeInt(this.currentMin);
        dest.writeInt(this.currentExp);
        // The write order must match the Parcel constructor: three ints, then the string, which
        // may be null.
        dest.writeString(this.nextExp);
    }

    public BiliLevelInfo() {
    }

    /**
     * Called by CREATOR; reads the fields in exactly the order writeToParcel wrote them.
     */
    protected BiliLevelInfo(Parcel in) {
        this.currentLevel = in.readInt();
        this.currentMin = in.readInt();
        this.currentExp = in.readInt();
        this.nextExp = in.readString();
    }

    public String getNextExpText() {
        // A null or empty nextExp displays as "-", while a value such as "1500" is returned
        // unchanged.
        return TextUtils.isEmpty(this.nextExp)?"-":this.nextExp;
    }
}
