/*
 * Describes the mission a clip joins when it is published, along with nested Sticker and Bgm id
 * holders, all mapped by fastjson. Only activity goes through a parcel: writeToParcel writes it
 * and the Parcel constructor reads it back with Activity's class loader. Sticker and Bgm are plain
 * JSON holders that do not implement Parcelable.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@Keep
public class PublishMission implements Parcelable {


    /**
     * Null when no mission is set; writeParcelable records the null and readParcelable returns it.
     */
    @JSONField(name = "activity")
    public Activity activity;

    /** The stickers and the music that the clip was shot with (their ids), sent with the mission. */
    @JSONField(name = "sticker")
    public Sticker sticker;

    @JSONField(name = "bgm")
    public Bgm bgm;

    /**
     * A no-argument constructor, for fastjson and for the clip publisher that fills it.
     */
    public PublishMission() {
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
        // Mirrors writeToParcel, which writes only activity.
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
     * The mission (an activity topic) the clip takes part in; the clip publisher fills it from the
     * editor's mission info.
     */
    @JSONType
    public static class Activity implements Parcelable {
        /**
         * The keys here are camelCase, unlike the snake_case keys in the neighbouring entities, so
         * each JSON name matches its field name.
         */
        @JSONField(name = "missionName")
        public String missionName;

        @JSONField(name = "missionId")
        public long missionId;

        @JSONField(name = "tid")
        public long tid;

        public Activity() {
        }

        /**
         * Reads missionName, missionId and tid in the order writeToParcel writes them; a null
         * missionName comes back as null.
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

    @Keep
    public static class Sticker {
        /**
         * Ids are kept as a String array, which stays null when the key is missing from the JSON.
         */
        @JSONField(name = "stickerIds")
        public String[] stickerIds;
    }

    @Keep
    public static class Bgm {
        @JSONField(name = "bgmIds")
        public String[] bgmIds;
    }
}
