/*
 * Carries one page of an activity's cards: the total, the activity name and id, and the cards
 * themselves in content. The four fields are parceled in a fixed order, with content written as a
 * typed list through PaintingActivityCard.CREATOR. check always reports true.
 */
package com.bilibili.bplus.painting.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.List;

@Keep
public class PaintingActivityCardData implements Parcelable {

    public static final Creator<PaintingActivityCardData> CREATOR = new Creator<PaintingActivityCardData>() {

        @Override
        public PaintingActivityCardData createFromParcel(Parcel source) {
            return new PaintingActivityCardData(source);
        }

        @Override
        public PaintingActivityCardData[] newArray(int size) {
            return new PaintingActivityCardData[size];
        }
    };

    public boolean check() {
        return true;
    }

    public long total;
    public String activity_name;
    public String activity_id;
    public List<PaintingActivityCard> content;

    public PaintingActivityCardData() {
    }

    protected PaintingActivityCardData(Parcel in) {
        total = in.readLong();
        activity_name = in.readString();
        activity_id = in.readString();
        content = in.createTypedArrayList(PaintingActivityCard.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(total);
        dest.writeString(activity_name);
        dest.writeString(activity_id);
        dest.writeTypedList(content);
    }
}
