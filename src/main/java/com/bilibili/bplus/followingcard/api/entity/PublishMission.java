package com.bilibili.bplus.followingcard.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

/**
 * Wraps a single activity object. The Parcel holds only that nested object, written with
 * writeParcelable, so a null activity stays null.
 */
@Keep
public class PublishMission implements Parcelable {


    @JSONField(name = "activity")
    public Activity activity;

    /**
     * A no-argument constructor for fastjson. It is protected, so other code does not create
     * instances directly.
     */
    protected PublishMission() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.activity, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected PublishMission(Parcel in) {
        activity = in.readParcelable(Activity.class.getClassLoader());
    }

    public static final Creator<PublishMission> CREATOR = new Creator<PublishMission>() {
        @Override
        public PublishMission createFromParcel(Parcel source) {
            return new PublishMission(source);
        }

        @Override
        public PublishMission[] newArray(int size) {
            return new PublishMission[size];
        }
    };

    /**
     * Private nested type. It is filled only by JSON parsing or a Parcel, and outside code cannot
     * read its fields.
     */
    @JSONType
    private static class Activity implements Parcelable {
        @JSONField(name = "missionName")
        private String missionName;

        @JSONField(name = "missionId")
        private long missionId;

        @JSONField(name = "tid")
        private long tid;

        protected Activity() {
        }

        /**
         * Reads missionName, missionId, tid in this order. It must mirror writeToParcel, or the
         * two longs would swap.
         */
        protected Activity(Parcel in) {
            missionName = in.readString();
            missionId = in.readLong();
            tid = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(missionName);
            dest.writeLong(missionId);
            dest.writeLong(tid);
        }

        public static final Creator<Activity> CREATOR = new Creator<Activity>() {
            @Override
            public Activity createFromParcel(Parcel in) {
                return new Activity(in);
            }

            @Override
            public Activity[] newArray(int size) {
                return new Activity[size];
            }
        };
    }
}
