/*
 * Carries the change value and status string of a stop-live reply. It implements Parcelable so
 * that Android can flatten it into a Parcel and rebuild it, through CREATOR and the Parcel
 * constructor.
 */
package com.bilibili.bilibililive.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class LiveStreamingRoomStopLiveInfo implements Parcelable {
    @JSONField(name = "change")
    public int change;
    @JSONField(name = "status")
    public String status;


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes change and then status. The Parcel constructor reads them back in this same
        // order, so changing the order in one place alone would mix up the fields.
        dest.writeInt(this.change);
        dest.writeString(this.status);
    }

    public LiveStreamingRoomStopLiveInfo() {
    }

    /**
     * CREATOR calls this to rebuild an instance, reading the values in the order writeToParcel
     * wrote them.
     */
    protected LiveStreamingRoomStopLiveInfo(Parcel in) {
        this.change = in.readInt();
        this.status = in.readString();
    }

    /**
     * Android finds this static field by its name CREATOR when it unparcels the class. newArray
     * only allocates, so every slot starts as null.
     */
    public static final Parcelable.Creator<LiveStreamingRoomStopLiveInfo> CREATOR = new Parcelable
            .Creator<LiveStreamingRoomStopLiveInfo>() {

        @Override
        public LiveStreamingRoomStopLiveInfo createFromParcel(Parcel source) {
            return new LiveStreamingRoomStopLiveInfo(source);
        }

        @Override
        public LiveStreamingRoomStopLiveInfo[] newArray(int size) {
            return new LiveStreamingRoomStopLiveInfo[size];
        }
    };
}
