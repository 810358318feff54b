/*
 * Parses the copy_forbidden setting, which the JSON delivers as a string, and exposes it as an int
 * through value(). It is also passed around as a Parcelable holding only that string.
 */
package com.bilibili.bplus.painting.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PaintingSetting implements Parcelable {

    @JSONField(name = "copy_forbidden")
    public String copyStatus;

    /**
     * Parses copyStatus as an int. Null gives 0, and so does any text that fails to parse, because
     * the exception is swallowed. For example "1" gives 1, "abc" gives 0 and "" gives 0, so 0
     * cannot tell "absent" from "not a number".
     */
    public int value() {
        int ret = 0;
        if (copyStatus == null) {
            return ret;
        }
        try {
            ret = Integer.parseInt(copyStatus);
        } catch (Exception ignore) {
        }
        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.copyStatus);
    }

    public PaintingSetting() {
    }

    protected PaintingSetting(Parcel in) {
        this.copyStatus = in.readString();
    }

    public static final Parcelable.Creator<PaintingSetting> CREATOR = new Parcelable.Creator<PaintingSetting>() {
        @Override
        public PaintingSetting createFromParcel(Parcel source) {
            return new PaintingSetting(source);
        }

        @Override
        public PaintingSetting[] newArray(int size) {
            return new PaintingSetting[size];
        }
    };
}
