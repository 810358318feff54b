/*
 * Tag record for a bangumi that maps tag_name and tag_id from JSON onto name and id, while cover,
 * type and index keep their own field names. It can be copied through a Parcel.
 */
package com.bilibili.bangumi.data.support;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BangumiTag implements Parcelable {
    @JSONField(name = "tag_name")
    public String name;

    @JSONField(name = "tag_id")
    public String id;

    public String cover;

    public String type;

    public int index;

    /**
     * Shows only id and name; for example, id 5 and name Comedy give tag:{5:Comedy}.
     */
    @Override
    public String toString() {
        return "tag:{" + id + ":" + name + "}";
    }

    public BangumiTag() {
    }

    /**
     * The read order here (cover, name, id, type, index) differs from the declaration order but
     * must stay identical to writeToParcel.
     */
    protected BangumiTag(Parcel in) {
        cover = in.readString();
        name = in.readString();
        id = in.readString();
        type = in.readString();
        index = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cover);
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(type);
        dest.writeInt(index);
    }

    public static final Creator<BangumiTag> CREATOR = new Creator<BangumiTag>() {
        @Override
        public BangumiTag createFromParcel(Parcel in) {
            return new BangumiTag(in);
        }

        @Override
        public BangumiTag[] newArray(int size) {
            return new BangumiTag[size];
        }
    };
}
