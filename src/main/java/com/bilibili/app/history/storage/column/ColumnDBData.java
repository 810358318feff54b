package com.bilibili.app.history.storage.column;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bilibili.playerdb.basic.IPlayerDBData;

import java.util.List;

/**
 * Serialized by fastjson from the public fields. Parceled in the order a, b, c, d, e, not in
 * declaration order.
 */
public class ColumnDBData implements IPlayerDBData {
    // field names are the keys of the stored fastjson form
    public long a;
    public List<String> b;
    public long e;
    public String c;
    public String d;

    public ColumnDBData() {
    }

    @Override
    public void fromJson(String jsonStr) throws JSONException {
        // fastjson builds a new instance, so its fields are copied into this one.
        ColumnDBData data = JSON.parseObject(jsonStr, ColumnDBData.class);
        a = data.a;
        b = data.b;
        c = data.c;
        d = data.d;
        e = data.e;
    }

    @Override
    public String toJson() throws JSONException {
        return JSON.toJSONString(this);
    }

    @Override
    public String toExtraJson() throws JSONException {
        // This type keeps no extra payload.
        return null;
    }

    @Override
    public void fromExtraJson(@Nullable String jsonStr) throws JSONException {

    }

    /**
     * Must mirror writeToParcel's order: a, b, c, d, e. Moving e to match its declaration would
     * misread every parcel already written.
     */
    public ColumnDBData(Parcel in) {
        a = in.readLong();
        // b is read back as an ArrayList, whatever List type was written.
        b = in.readArrayList(String.class.getClassLoader());
        c = in.readString();
        d = in.readString();
        e = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(a);
        dest.writeList(b);
        dest.writeString(c);
        dest.writeString(d);
        dest.writeLong(e);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ColumnDBData> CREATOR = new Parcelable.Creator<ColumnDBData>() {
        @Override
        public ColumnDBData createFromParcel(Parcel in) {
            return new ColumnDBData(in);
        }

        @Override
        public ColumnDBData[] newArray(int size) {
            return new ColumnDBData[size];
        }
    };
}
