/*
 * Holds one live-room history record (room, streamer name and face, uid, cover, area, online
 * count, start time, url) and converts it to and from JSON text and an Android Parcel. Only the
 * main JSON form carries data; the extra JSON pair writes null and reads nothing.
 */
package com.bilibili.app.history.storage.live;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bilibili.playerdb.basic.IPlayerDBData;

/**
 * Serialized by fastjson from the public fields. The parcel order below must match between
 * the constructor and writeToParcel.
 */
public class LiveDBData implements IPlayerDBData {

    // field names are the keys of the stored fastjson form
    public long roomId;
    public String title;
    public String uname;
    public String face;
    public long uid;
    public String cover;
    public String areaName;
    public long online;
    public String parentArea;
    public long startTime;

    /**
     * Written and read last in the parcel.
     */
    public String liveUrl;

    public LiveDBData() {
    }

    /**
     * Parses into a fresh instance and copies all eleven fields, so any field missing from the
     * JSON becomes 0 or null rather than keeping its previous value.
     */
    @Override
    public void fromJson(String jsonStr) throws JSONException {
        LiveDBData data = JSON.parseObject(jsonStr, LiveDBData.class);
        roomId = data.roomId;
        title = data.title;
        uname = data.uname;
        face = data.face;
        uid = data.uid;
        cover = data.cover;
        areaName = data.areaName;
        online = data.online;
        parentArea = data.parentArea;
        startTime = data.startTime;
        liveUrl = data.liveUrl;
    }

    @Override
    public String toJson() throws JSONException {
        return JSON.toJSONString(this);
    }

    @Override
    public String toExtraJson() throws JSONException {
        return null;
    }

    @Override
    public void fromExtraJson(@Nullable String jsonStr) throws JSONException {

    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Reordering either side shifts
     * every later field.
     */
    public LiveDBData(Parcel in) {
        roomId = in.readLong();
        title = in.readString();
        uname = in.readString();
        face = in.readString();
        uid = in.readLong();
        cover = in.readString();
        areaName = in.readString();
        online = in.readLong();
        parentArea = in.readString();
        startTime = in.readLong();
        liveUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // roomId is written first; it is also the id LiveDBKeyBuilder turns into the record key.
        dest.writeLong(roomId);
        dest.writeString(title);
        dest.writeString(uname);
        dest.writeString(face);
        dest.writeLong(uid);
        dest.writeString(cover);
        dest.writeString(areaName);
        dest.writeLong(online);
        dest.writeString(parentArea);
        dest.writeLong(startTime);
        dest.writeString(liveUrl);
    }

    /**
     * Rebuilds instances through the public Parcel constructor; newArray returns an array of
     * nulls.
     */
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
