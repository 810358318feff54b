package com.bilibili.bilibililive.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The streamer's room (the interaction list keeps it once known): its id and the operation ranks
 * that its rank dialog shows as extra tabs.
 */
@Keep
public class LiveRoomInfo {
    @JSONField(name = "room_id")
    public long mRoomId;
    @JSONField(name = "toplist")
    public List<OperationType> mTopList;

    /** One operation rank: its type (the rank's request key) and its tab's name. */
    @Keep
    public static class OperationType implements Parcelable {
        @JSONField(name = "type")
        public String mType;
        @JSONField(name = "name")
        public String mName;

        public OperationType() {
        }

        protected OperationType(Parcel in) {
            mType = in.readString();
            mName = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mType);
            dest.writeString(mName);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<OperationType> CREATOR = new Creator<OperationType>() {
            @Override
            public OperationType createFromParcel(Parcel in) {
                return new OperationType(in);
            }

            @Override
            public OperationType[] newArray(int size) {
                return new OperationType[size];
            }
        };
    }
}
