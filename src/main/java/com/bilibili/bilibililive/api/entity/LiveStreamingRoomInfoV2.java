package com.bilibili.bilibililive.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The anchor's own room (see LiveStreamApi.fetchRoomInfo): its id (0 while none is made), title,
 * the anchor's name and face, the identity check's state (0 in progress, 1 passed, 2 and 3 not
 * done), whether the room is abroad, whether streaming is frozen and until when, and its online
 * count.
 */
@Keep
public class LiveStreamingRoomInfoV2 implements Parcelable {
    @JSONField(name = "room_id")
    public long room_id;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "uname")
    public String uname;
    @JSONField(name = "face")
    public String face;
    @JSONField(name = "identify_status")
    public int identify_status;
    @JSONField(name = "is_global")
    public int global;
    @JSONField(name = "component_frozen")
    public int componentFrozen;
    @JSONField(name = "frozen_date")
    public String frozenDate;
    @JSONField(name = "area_v2_name")
    public String area_v2_name;
    @JSONField(name = "online")
    public int online;

    public LiveStreamingRoomInfoV2() {
    }

    protected LiveStreamingRoomInfoV2(Parcel in) {
        this.room_id = in.readLong();
        this.title = in.readString();
        this.uname = in.readString();
        this.face = in.readString();
        this.identify_status = in.readInt();
        this.global = in.readInt();
        this.componentFrozen = in.readInt();
        this.frozenDate = in.readString();
        this.area_v2_name = in.readString();
        this.online = in.readInt();
    }

    public boolean isComponentFrozen() {
        return componentFrozen == 1;
    }

    public boolean isGlobal() {
        return global == 1;
    }

    public String getFrozenDate() {
        return frozenDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.room_id);
        dest.writeString(this.title);
        dest.writeString(this.uname);
        dest.writeString(this.face);
        dest.writeInt(this.identify_status);
        dest.writeInt(this.global);
        dest.writeInt(this.componentFrozen);
        dest.writeString(this.frozenDate);
        dest.writeString(this.area_v2_name);
        dest.writeInt(this.online);
    }

    public static final Parcelable.Creator<LiveStreamingRoomInfoV2> CREATOR = new Parcelable.Creator<LiveStreamingRoomInfoV2>() {
        @Override
        public LiveStreamingRoomInfoV2 createFromParcel(Parcel source) {
            return new LiveStreamingRoomInfoV2(source);
        }

        @Override
        public LiveStreamingRoomInfoV2[] newArray(int size) {
            return new LiveStreamingRoomInfoV2[size];
        }
    };
}
