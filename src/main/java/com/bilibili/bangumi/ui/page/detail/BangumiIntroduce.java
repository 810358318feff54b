/*
 * Carries a season's introduction text, release time, tags and cast between components as a
 * Parcelable, writing and reading its fields in one fixed order.
 */
package com.bilibili.bangumi.ui.page.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.bangumi.data.page.introduce.entity.BiliBangumiTag;
import com.bilibili.bangumi.data.support.BiliBangumiSeason;

import java.util.Date;
import java.util.List;

public class BangumiIntroduce implements Parcelable {
    public String title;
    public String subtitle;
    public Date pubDate;
    public String pubTimeText;
    public List<BiliBangumiTag> tags;
    public String description;
    public List<BiliBangumiSeason.Actor> actors;
    public String staff;
    public String originalName;

    public BangumiIntroduce() {
    }


    /**
     * Must read the fields in exactly the order writeToParcel writes them, so adding or moving a
     * field means changing both methods together.
     */
    protected BangumiIntroduce(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        long time = in.readLong();
        // -1 is the marker written for a missing date, so it reads back as null.
        pubDate = time == -1 ? null : new Date(time);
        pubTimeText = in.readString();
        // Tags and actors are rebuilt with their own CREATORs, and a list written as null reads
        // back as null.
        tags = in.createTypedArrayList(BiliBangumiTag.CREATOR);
        description = in.readString();
        actors = in.createTypedArrayList(BiliBangumiSeason.Actor.CREATOR);
        staff = in.readString();
        originalName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
        // A long can't hold null, so a null date is stored as -1.
        dest.writeLong(pubDate == null ? -1 : pubDate.getTime());
        dest.writeString(pubTimeText);
        dest.writeTypedList(tags);
        dest.writeString(description);
        dest.writeTypedList(actors);
        dest.writeString(staff);
        dest.writeString(originalName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BangumiIntroduce> CREATOR = new Creator<BangumiIntroduce>() {
        @Override
        public BangumiIntroduce createFromParcel(Parcel in) {
            return new BangumiIntroduce(in);
        }

        @Override
        public BangumiIntroduce[] newArray(int size) {
            return new BangumiIntroduce[size];
        }
    };
}
