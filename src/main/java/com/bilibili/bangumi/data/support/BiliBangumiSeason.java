package com.bilibili.bangumi.data.support;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A season as the older season APIs (the follow list) give it.
 */
public class BiliBangumiSeason {

    /**
     * A role of the season and who voices or plays it.
     */
    public static class Actor implements Parcelable {

        @JSONField(name = "role")
        public String mRole;

        @JSONField(name = "actor")
        public String mActor;

        public Actor() {
        }

        protected Actor(Parcel in) {
            mRole = in.readString();
            mActor = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mRole);
            dest.writeString(mActor);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Actor> CREATOR = new Creator<Actor>() {
            @Override
            public Actor createFromParcel(Parcel in) {
                return new Actor(in);
            }

            @Override
            public Actor[] newArray(int size) {
                return new Actor[size];
            }
        };
    }

    /** The signed-in user's state of a season: whether it was paid for. */
    @Keep
    public static class UserSeason {
        @JSONField(name = "pay_user")
        public PayUser mPayUser;
    }

    /** A season's payment by the user: status 1 when it is paid. */
    @Keep
    public static class PayUser {
        public int status;
    }
}
