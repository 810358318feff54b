/*
 * Holds a topic's discussion and view counts plus a nullable list of active users, each with a
 * follow flag and a nested user record that carries verification and VIP data. The nested beans
 * implement Parcelable so a user list can be put into an Intent or Bundle. Each writeToParcel
 * writes its fields in a fixed order, and the matching protected constructor, reached through
 * CREATOR, reads them back in that same order. No annotations rename the fields, so their names
 * must match the response keys exactly.
 */
package com.bilibili.bplus.followingcard.net.entity.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.api.entity.UserProfile;
import app.player.TypedItem;

import java.util.ArrayList;

/**
 * Keep tells code shrinking to leave the class and its members in place, which name-based field
 * mapping needs.
 */
@Keep
public class ActiveUsersResp {
    public long discuss_count;
    public long topic_id;
    public long view_count;
    /**
     * This list is null when the response carries no active_users entry, so check it before
     * iterating.
     */
    @Nullable
    public ArrayList<ActiveUsersBean> active_users;

    @Keep
    public static class ActiveUsersBean implements TypedItem, Parcelable {
        /**
         * The Parcelable contract needs this public static CREATOR: the framework calls
         * createFromParcel to rebuild a bean and newArray to size typed arrays.
         */
        public static final Creator<ActiveUsersBean> CREATOR = new Creator<ActiveUsersBean>() {
            @Override
            public ActiveUsersBean createFromParcel(Parcel source) {
                return new ActiveUsersBean(source);
            }

            @Override
            public ActiveUsersBean[] newArray(int size) {
                return new ActiveUsersBean[size];
            }
        };
        public int is_followed;
        @Nullable
        public UserInfoBean user_info;

        public ActiveUsersBean() {
        }

        /**
         * is_followed must be read before user_info, mirroring writeToParcel; swapping either side
         * shifts every later read.
         */
        protected ActiveUsersBean(Parcel in) {
            this.is_followed = in.readInt();
            this.user_info = in.readParcelable(getClass().getClassLoader());
        }

        @Override
        public int getType() {
            // Every active-user item reports the same type, 0.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.is_followed);
            // A null user_info is written as a null parcelable and reads back as null.
            dest.writeParcelable(this.user_info, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Keep
        public static class UserInfoBean implements Parcelable {
            public static final Creator<UserInfoBean> CREATOR = new Creator<UserInfoBean>() {
                @Override
                public UserInfoBean createFromParcel(Parcel source) {
                    return new UserInfoBean(source);
                }

                @Override
                public UserInfoBean[] newArray(int size) {
                    return new UserInfoBean[size];
                }
            };
            public long uid;
            @Nullable
            public String uname;
            @Nullable
            public String face;

            @Nullable
            public UserProfile.VipBean vip;
            @Nullable
            public OfficialVerifyBean official_verify;

            public UserInfoBean() {
            }

            /**
             * Reads in the order writeToParcel writes: uid, uname, face, official_verify, then
             * vip. official_verify comes before vip here even though vip is declared first.
             */
            protected UserInfoBean(Parcel in) {
                this.uid = in.readLong();
                this.uname = in.readString();
                this.face = in.readString();
                this.official_verify = in.readParcelable(getClass().getClassLoader());
                this.vip = in.readParcelable(getClass().getClassLoader());
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeLong(this.uid);
                dest.writeString(this.uname);
                dest.writeString(this.face);
                // Keep this order in step with the Parcel constructor above.
                dest.writeParcelable(this.official_verify, flags);
                dest.writeParcelable(this.vip, flags);
            }

            @Keep
            public static class OfficialVerifyBean implements Parcelable {
                public static final Creator<OfficialVerifyBean> CREATOR = new Creator<OfficialVerifyBean>() {
                    @Override
                    public OfficialVerifyBean createFromParcel(Parcel source) {
                        return new OfficialVerifyBean(source);
                    }

                    @Override
                    public OfficialVerifyBean[] newArray(int size) {
                        return new OfficialVerifyBean[size];
                    }
                };
                public int type;
                @Nullable
                public String desc;

                public OfficialVerifyBean() {
                }

                /**
                 * Reads type, then desc, the same order writeToParcel uses.
                 */
                protected OfficialVerifyBean(Parcel in) {
                    this.type = in.readInt();
                    this.desc = in.readString();
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeInt(this.type);
                    dest.writeString(this.desc);
                }
            }
        }
    }
}
