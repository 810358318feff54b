/*
 * Carries a nullable list of bottom details, which fastjson reads from "bottom_details", and moves
 * that list across an Android Parcel. BottomInfo writes the list as a typed list and rebuilds it
 * with BottomDetails.CREATOR, so BottomDetails' own writeToParcel and Parcel constructor set each
 * element's layout. Those two must keep the same field order: type, rid, content, jumpUrl.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BottomInfo implements Parcelable {

    @JSONField(name = "bottom_details")
    @Nullable
    public List<BottomDetails> detailsList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a marker for a null list, so createTypedArrayList in the
        // constructor gives back null rather than an empty list.
        dest.writeTypedList(this.detailsList);
    }

    public BottomInfo() {
    }

    protected BottomInfo(Parcel in) {
        this.detailsList = in.createTypedArrayList(BottomDetails.CREATOR);
    }

    @Keep
    public static class BottomDetails implements Parcelable {
        /**
         * type and rid are package-private, unlike content and jumpUrl, but both are still written
         * to and read from the Parcel.
         */
        int type;
        long rid;
        @Nullable
        public String content;
        @JSONField(name = "jump_url")
        @Nullable
        public String jumpUrl;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.type);
            dest.writeLong(this.rid);
            dest.writeString(this.content);
            dest.writeString(this.jumpUrl);
        }

        public BottomDetails() {
        }

        protected BottomDetails(Parcel in) {
            // Reads in the exact order that writeToParcel writes. Reordering either side shifts
            // every later field.
            this.type = in.readInt();
            this.rid = in.readLong();
            this.content = in.readString();
            this.jumpUrl = in.readString();
        }

        public static final Parcelable.Creator<BottomDetails> CREATOR = new Parcelable.Creator<BottomDetails>() {
            @Override
            public BottomDetails createFromParcel(Parcel source) {
                return new BottomDetails(source);
            }

            @Override
            public BottomDetails[] newArray(int size) {
                return new BottomDetails[size];
            }
        };
    }

    public static final Parcelable.Creator<BottomInfo> CREATOR = new Parcelable.Creator<BottomInfo>() {
        @Override
        public BottomInfo createFromParcel(Parcel source) {
            return new BottomInfo(source);
        }

        @Override
        public BottomInfo[] newArray(int size) {
            return new BottomInfo[size];
        }
    };
}
