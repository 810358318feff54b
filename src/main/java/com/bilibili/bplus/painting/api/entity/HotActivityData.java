/*
 * Holds one page of hot activities from the items key plus a total count; fetchHotActivityList
 * delivers this type, and it parcels both fields for passing between Android components.
 */
package com.bilibili.bplus.painting.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

@Keep
public class HotActivityData implements Parcelable {
    @JSONField(name = "items")
    public ArrayList<HotActivityTag> mActivityList;
    /**
     * Has no JSONField annotation, so fastjson binds it by its own name, total_count.
     */
    public int total_count;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total_count);
        // Typed list writing and createTypedArrayList with HotActivityTag.CREATOR form a pair, and
        // the count must come first on both sides.
        dest.writeTypedList(this.mActivityList);
    }

    public HotActivityData() {
    }

    protected HotActivityData(Parcel in) {
        this.total_count = in.readInt();
        this.mActivityList = in.createTypedArrayList(HotActivityTag.CREATOR);
    }

    public static final Creator<HotActivityData> CREATOR = new Creator<HotActivityData>() {
        @Override
        public HotActivityData createFromParcel(Parcel source) {
            return new HotActivityData(source);
        }

        @Override
        public HotActivityData[] newArray(int size) {
            return new HotActivityData[size];
        }
    };
}
