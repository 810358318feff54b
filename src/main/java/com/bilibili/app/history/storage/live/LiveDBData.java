package com.bilibili.app.history.storage.live;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bilibili.playerdb.basic.IPlayerDBData;

/**
 * Serialized by fastjson from the public fields a to k. The parcel order below must match between
 * the constructor and writeToParcel.
 */
public class LiveDBData implements IPlayerDBData {

    // field names are the keys of the stored fastjson form
    public long a;
    public String b;
    public String c;
    public String d;
    public long e;
    public String f;
    public String g;
    public long h;
    public String i;
    public long j;

    public String k;

    public LiveDBData() {
    }

    @Override
    public void fromJson(String jsonStr) throws JSONException {
        // fastjson builds a new instance, so all eleven fields are copied here; a field added to
        // the class must be added here too.
        LiveDBData data = JSON.parseObject(jsonStr, LiveDBData.class);
        a = data.a;
        b = data.b;
        c = data.c;
        d = data.d;
        e = data.e;
        f = data.f;
        g = data.g;
        h = data.h;
        i = data.i;
        j = data.j;
        k = data.k;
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
     * Reads a to k in the same order writeToParcel writes them. Reordering either side shifts
     * every later field.
     */
    public LiveDBData(Parcel in) {
        a = in.readLong();
        b = in.readString();
        c = in.readString();
        d = in.readString();
        e = in.readLong();
        f = in.readString();
        g = in.readString();
        h = in.readLong();
        i = in.readString();
        j = in.readLong();
        k = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(a);
        dest.writeString(b);
        dest.writeString(c);
        dest.writeString(d);
        dest.writeLong(e);
        dest.writeString(f);
        dest.writeString(g);
        dest.writeLong(h);
        dest.writeString(i);
        dest.writeLong(j);
        dest.writeString(k);
    }

    public static final Parcelable.Creator<LiveDBData> CREATOR = new Parcelable.Creator<LiveDBData>() {
        @Override
        public LiveDBData createFromParcel(Parcel in) {
            return new LiveDBData(in);
        }

        @Override
        public LiveDBData[] newArray(int size) {
            return new LiveDBData[size];
        }
    };
}
