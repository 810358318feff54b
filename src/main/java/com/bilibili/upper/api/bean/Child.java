package com.bilibili.upper.api.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/** A sub-partition in the partition picker (PartitionDialog), under its TypeMeta. */
@Keep
public class Child implements Parcelable {
    public int id;
    public long parent;
    public String name;
    public String desc;
    public long count;
    public String notice;
    public String introCopy;
    public String introOriginal;

    public Child() {
    }

    protected Child(Parcel in) {
        id = in.readInt();
        parent = in.readLong();
        name = in.readString();
        desc = in.readString();
        count = in.readLong();
        notice = in.readString();
        introCopy = in.readString();
        introOriginal = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(parent);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeLong(count);
        dest.writeString(notice);
        dest.writeString(introCopy);
        dest.writeString(introOriginal);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Child> CREATOR = new Creator<Child>() {
        @Override
        public Child createFromParcel(Parcel in) {
            return new Child(in);
        }

        @Override
        public Child[] newArray(int size) {
            return new Child[size];
        }
    };
}
