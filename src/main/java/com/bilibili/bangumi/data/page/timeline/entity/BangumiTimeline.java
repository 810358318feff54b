package com.bilibili.bangumi.data.page.timeline.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One season's episode on a day of the release timeline.
 */
public class BangumiTimeline implements Parcelable {

    @JSONField(name = "season_id")
    public long seasonId;

    @JSONField(name = "ep_id")
    public String epId;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "cover")
    public String coverUrl;

    @JSONField(name = "square_cover")
    public String squareCoverUrl;

    @JSONField(name = "pub_index")
    public String pubIndex;

    @JSONField(name = "pub_time")
    public String pubTime;

    @JSONField(name = "pub_ts")
    public long pubTs;

    @JSONField(name = "published")
    public boolean isPublished;

    @JSONField(name = "follow")
    public boolean follow;

    @JSONField(name = "delay")
    public boolean isDelay;

    @JSONField(name = "delay_id")
    public int delayId;

    @JSONField(name = "delay_reason")
    public String delayReason;

    /**
     * Set by BangumiTimelineDay.updateShowTime: whether this entry shows its publish time.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean showTime;

    public BangumiTimeline() {
    }

    protected BangumiTimeline(Parcel in) {
        seasonId = in.readLong();
        epId = in.readString();
        title = in.readString();
        coverUrl = in.readString();
        squareCoverUrl = in.readString();
        pubIndex = in.readString();
        pubTime = in.readString();
        pubTs = in.readLong();
        isPublished = in.readByte() != 0;
        follow = in.readByte() != 0;
        isDelay = in.readByte() != 0;
        delayId = in.readInt();
        delayReason = in.readString();
        showTime = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(seasonId);
        dest.writeString(epId);
        dest.writeString(title);
        dest.writeString(coverUrl);
        dest.writeString(squareCoverUrl);
        dest.writeString(pubIndex);
        dest.writeString(pubTime);
        dest.writeLong(pubTs);
        dest.writeByte((byte) (isPublished ? 1 : 0));
        dest.writeByte((byte) (follow ? 1 : 0));
        dest.writeByte((byte) (isDelay ? 1 : 0));
        dest.writeInt(delayId);
        dest.writeString(delayReason);
        dest.writeByte((byte) (showTime ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BangumiTimeline> CREATOR = new Creator<BangumiTimeline>() {
        @Override
        public BangumiTimeline createFromParcel(Parcel in) {
            return new BangumiTimeline(in);
        }

        @Override
        public BangumiTimeline[] newArray(int size) {
            return new BangumiTimeline[size];
        }
    };
}
