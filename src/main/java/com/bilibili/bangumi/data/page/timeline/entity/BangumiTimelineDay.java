/*
 * Holds one day of the bangumi timeline as read from JSON: its date fields and the list of seasons
 * for that day, and it can be passed through a Parcel. updateShowTime derives a per-day count and
 * per-season showTime flags from the seasons' publish timestamps, and caches the count in
 * showCount so that later calls skip the work.
 */
package com.bilibili.bangumi.data.page.timeline.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class BangumiTimelineDay implements Parcelable {

    @JSONField(name = "date")
    public String date;

    @JSONField(name = "date_ts")
    public long dateTs;

    @JSONField(name = "day_of_week")
    public int dayOfWeek;

    @JSONField(name = "is_today")
    public boolean isToday;

    @JSONField(name = "seasons")
    public List<BangumiTimeline> seasons;


    /**
     * This field is neither read from nor written to JSON. The value -1 means updateShowTime has
     * not run yet, and the value survives parceling.
     */
    @JSONField(serialize = false, deserialize = false)
    public int showCount = -1;
    public BangumiTimelineDay() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Changing one side without
     * the other misreads every later field.
     */
    protected BangumiTimelineDay(Parcel in) {
        date = in.readString();
        dateTs = in.readLong();
        dayOfWeek = in.readInt();
        isToday = in.readByte() != 0;
        seasons = in.createTypedArrayList(BangumiTimeline.CREATOR);
        showCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeLong(dateTs);
        dest.writeInt(dayOfWeek);
        dest.writeByte((byte) (isToday ? 1 : 0));
        dest.writeTypedList(seasons);
        dest.writeInt(showCount);
    }

    public static final Creator<BangumiTimelineDay> CREATOR = new Creator<BangumiTimelineDay>() {
        @Override
        public BangumiTimelineDay createFromParcel(Parcel in) {
            return new BangumiTimelineDay(in);
        }

        @Override
        public BangumiTimelineDay[] newArray(int size) {
            return new BangumiTimelineDay[size];
        }
    };

    /**
     * Returns the index of the first season flagged isDelay whose delayId matches, or -1 if no
     * season matches.
     */
    public int findDelayIndex(int delayId) {
        for (int i = 0; i < seasons.size(); i++) {
            if (seasons.get(i).isDelay && seasons.get(i).delayId == delayId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts the seasons published up to {@code now} (only once) and shows the time
     * only on the first season of each publish time.
     */
    public void updateShowTime(long now) {
        if (showCount == -1) {
            showCount = 0;
            // Starting at -1 makes the first season always show its time. Example: pubTs values
            // 100, 100, 200 with now 150 give showCount 2 and showTime true, false, true.
            long pubTs = -1;
            for (BangumiTimeline season : seasons) {
                if (season.pubTs <= now) {
                    showCount++;
                }
                season.showTime = season.pubTs != pubTs;
                pubTs = season.pubTs;
            }
        }
    }
}
