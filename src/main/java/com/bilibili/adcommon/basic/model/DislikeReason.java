/*
 * Holds one dislike reason, an integer id and a display name, which fastjson fills from JSON
 * through the annotated public fields and which can be passed through an Android Parcel.
 */
package com.bilibili.adcommon.basic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class DislikeReason implements Parcelable {

    @JSONField(name = "id")
    public int id;

    @JSONField(name = "name")
    public String name;

    public DislikeReason() {
    }

    public DislikeReason(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the int and then the string; the Parcel constructor must read them in this same
     * order, or the name would be read from the id's slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    /**
     * Rebuilds the object from the stream that writeToParcel produced; a null name is restored as
     * null.
     */
    protected DislikeReason(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    public static final Creator<DislikeReason> CREATOR = new Creator<DislikeReason>() {

        @Override
        public DislikeReason createFromParcel(Parcel in) {
            return new DislikeReason(in);
        }

        @Override
        public DislikeReason[] newArray(int size) {
            return new DislikeReason[size];
        }
    };
}
