/*
 * Wraps a JSON list of videos, plus two nested Parcelable types. Videos is bound from JSON by key
 * and parcels its strings. DescFormat parcels three ints and defines its own equality.
 */
package com.bilibili.upper.api.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

@Keep
public class VideoDetail {

    /**
     * Filled from the videos key; it stays null when that key is missing.
     */
    @JSONField(name = "videos")
    public ArrayList<Videos> videos;


    @Keep
    public static class Videos implements Parcelable {

        @JSONField(name = "title")
        public String title;
        @JSONField(name = "desc")
        public String desc;
        @JSONField(name = "filename")
        public String filename;
        @JSONField(name = "cid")
        public long cid;
        @JSONField(name = "aid")
        public long aid;

        public Videos() {
        }

        /**
         * Reads title, desc and filename in the same order that writeToParcel writes them.
         */
        protected Videos(Parcel in) {
            this.title = in.readString();
            this.desc = in.readString();
            this.filename = in.readString();
        }

        public static final Creator<Videos> CREATOR = new Creator<Videos>() {
            @Override
            public Videos createFromParcel(Parcel source) {
                return new Videos(source);
            }

            @Override
            public Videos[] newArray(int size) {
                return new Videos[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.desc);
            dest.writeString(this.filename);
        }
    }

    @Keep
    public static class DescFormat implements Parcelable {
        public int copyright;
        public int typeid;
        public int id;

        public DescFormat() {
        }

        protected DescFormat(Parcel in) {
            this.copyright = in.readInt();
            this.typeid = in.readInt();
            this.id = in.readInt();
        }

        public static final Creator<DescFormat> CREATOR = new Creator<DescFormat>() {
            @Override
            public DescFormat createFromParcel(Parcel source) {
                return new DescFormat(source);
            }

            @Override
            public DescFormat[] newArray(int size) {
                return new DescFormat[size];
            }
        };

        @Override
        public boolean equals(Object obj) {
            return this == obj || obj instanceof DescFormat && (((DescFormat) obj).copyright == copyright && ((DescFormat) obj).typeid == typeid);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.copyright);
            dest.writeInt(this.typeid);
            dest.writeInt(this.id);
        }
    }
}
