package com.bilibili.pegasus.category.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/** A tag shown in a region's tag bar, with the region it belongs to; the pages keep it in their saved state. */
@Keep
public class SimilarTag implements Parcelable {
    @JSONField(name = "tid")
    public long tid;
    @JSONField(name = "tname")
    @Nullable
    public String tname;
    @JSONField(name = "rid")
    public int rid;
    @JSONField(name = "rname")
    @Nullable
    public String rname;
    /** The name of the parent region. */
    @JSONField(name = "reid_name")
    @Nullable
    public String rename;

    public SimilarTag() {
    }

    protected SimilarTag(Parcel in) {
        tid = in.readLong();
        tname = in.readString();
        rid = in.readInt();
        rname = in.readString();
        rename = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(tid);
        dest.writeString(tname);
        dest.writeInt(rid);
        dest.writeString(rname);
        dest.writeString(rename);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SimilarTag> CREATOR = new Creator<SimilarTag>() {
        @Override
        public SimilarTag createFromParcel(Parcel in) {
            return new SimilarTag(in);
        }

        @Override
        public SimilarTag[] newArray(int size) {
            return new SimilarTag[size];
        }
    };
}
