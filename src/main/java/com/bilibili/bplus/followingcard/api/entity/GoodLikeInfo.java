/*
 * Like summary for a card, holding display text and the users who liked it, parsed by fastjson and
 * passed through Parcels. The outer class writes its list with writeList, which stores each
 * LikeUsersBean as a Parcelable. It reads the list back with LikeUsersBean's class loader so those
 * entries can be recreated.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

@Keep
public class GoodLikeInfo implements Parcelable {

    @JSONField(name = "display_text")
    public String display_text;

    @JSONField(name = "like_users")
    public List<LikeUsersBean> likeUsers;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.display_text);
        dest.writeList(this.likeUsers);
    }

    /**
     * One liking user, written and read as an int uid followed by a string uname.
     */
    @Keep
    public static class LikeUsersBean implements Parcelable {

        @JSONField(name = "uid")
        public int uid;

        @JSONField(name = "uname")
        public String uname;

        public LikeUsersBean() {
        }

        /**
         * The read order must match writeToParcel below: uid first, then uname.
         */
        protected LikeUsersBean(Parcel in) {
            this.uid = in.readInt();
            this.uname = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.uid);
            dest.writeString(this.uname);
        }

        public static final Creator<LikeUsersBean> CREATOR = new Creator<LikeUsersBean>() {
            @Override
            public LikeUsersBean createFromParcel(Parcel source) {
                return new LikeUsersBean(source);
            }

            @Override
            public LikeUsersBean[] newArray(int size) {
                return new LikeUsersBean[size];
            }
        };
    }

    public GoodLikeInfo() {
    }

    /**
     * Allocates a fresh list before readList, because readList appends into the list it is given.
     */
    protected GoodLikeInfo(Parcel in) {
        this.display_text = in.readString();
        this.likeUsers = new ArrayList<>();
        in.readList(this.likeUsers, LikeUsersBean.class.getClassLoader());
    }

    public static final Creator<GoodLikeInfo> CREATOR = new Creator<GoodLikeInfo>() {
        @Override
        public GoodLikeInfo createFromParcel(Parcel source) {
            return new GoodLikeInfo(source);
        }

        @Override
        public GoodLikeInfo[] newArray(int size) {
            return new GoodLikeInfo[size];
        }
    };
}
