/*
 * Wraps an optional list of DetailsBean entries so the list can pass through an Android Parcel.
 * writeToParcel and the protected Parcel constructor must stay in step, because the list is
 * written and read back as one generic list.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ActivityInfosBean implements Parcelable {

    @Nullable
    private List<DetailsBean> details;

    public ActivityInfosBean() {}

    public List<DetailsBean> getDetails() {
        return details;
    }

    public void setDetails(List<DetailsBean> details) {
        this.details = details;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each element as a Parcelable value, so DetailsBean's own writer sets
        // the per-element layout.
        dest.writeList(this.details);
    }

    protected ActivityInfosBean(android.os.Parcel in) {
        // A list written as null comes back empty rather than null, because readList fills this
        // fresh list and reads no elements.
        this.details = new ArrayList<DetailsBean>();
        in.readList(this.details, DetailsBean.class.getClassLoader());
    }

    public static final Creator<ActivityInfosBean> CREATOR = new Creator<ActivityInfosBean>() {
        @Override
        public ActivityInfosBean createFromParcel(android.os.Parcel source) {
            return new ActivityInfosBean(source);
        }

        @Override
        public ActivityInfosBean[] newArray(int size) {
            return new ActivityInfosBean[size];
        }
    };
}
