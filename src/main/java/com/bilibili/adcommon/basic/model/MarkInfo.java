package com.bilibili.adcommon.basic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * An ad card's mark (its "ad" tag): type 0 shows none; any other type shows the text.
 */
@Keep
public class MarkInfo implements Parcelable {
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "text")
    public String text;

    public MarkInfo() {
    }

    protected MarkInfo(Parcel in) {
        type = in.readInt();
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MarkInfo> CREATOR = new Creator<MarkInfo>() {
        @Override
        public MarkInfo createFromParcel(Parcel in) {
            return new MarkInfo(in);
        }

        @Override
        public MarkInfo[] newArray(int size) {
            return new MarkInfo[size];
        }
    };
}
