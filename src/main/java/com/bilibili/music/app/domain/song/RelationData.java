/*
 * Relation entry filled by fastjson, where the ttl key feeds totalCount, and passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * order (cover, key, title, totalCount), or values end up in the wrong fields.
 */
package com.bilibili.music.app.domain.song;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

@Keep
public class RelationData implements Parcelable {


    /**
     * Defaults to an immutable empty list, so nothing may be added to it until parsing or
     * unparcelling replaces it.
     */
    public List<String> cover = Collections.emptyList();

    public String key = "";

    public String title = "";

    @JSONField(name = "ttl")
    public int totalCount = 0;

    public RelationData() {

    }

    protected RelationData(Parcel in) {
        // createStringArrayList builds a new ArrayList, replacing the immutable empty default.
        cover = in.createStringArrayList();
        key = in.readString();
        title = in.readString();
        totalCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(cover);
        dest.writeString(key);
        dest.writeString(title);
        dest.writeInt(totalCount);
    }

    public static final Parcelable.Creator<RelationData> CREATOR = new Parcelable.Creator<RelationData>() {
        @Override
        public RelationData createFromParcel(Parcel in) {
            return new RelationData(in);
        }

        @Override
        public RelationData[] newArray(int size) {
            return new RelationData[size];
        }
    };
}
