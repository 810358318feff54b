/*
 * Holds one hot-activity tag that fastjson parses from JSON, with @JSONField mapping keys such as
 * desc_type, start_time and end_time onto the fields. The tag can move between Android components
 * as a Parcelable. The Parcel constructor and writeToParcel must handle the same thirteen fields
 * in the same order, because Parcel data carries no field names. CREATOR hands the framework that
 * constructor. isFinished reduces descType to a yes/no answer.
 */
package com.bilibili.bplus.painting.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class HotActivityTag implements Parcelable {

    public static final Creator<HotActivityTag> CREATOR = new Creator<HotActivityTag>() {

        @Override
        public HotActivityTag createFromParcel(Parcel source) {
            return new HotActivityTag(source);
        }

        @Override
        public HotActivityTag[] newArray(int size) {
            return new HotActivityTag[size];
        }
    };

    /**
     * The descType value that isFinished treats as finished; any other value, including the
     * default 0, counts as not finished.
     */
    private static final int FINISHED_TYPE = 1;

    public int type;
    public int biz;
    public String tag;
    public String category;
    public String title;
    public String text;
    @JSONField(name = "cover")
    public String coverPicture;
    @JSONField(name = "link")
    public String link;
    public String rule;
    public String desc;
    @JSONField(name = "desc_type")
    public int descType;
    @JSONField(name = "start_time")
    public long startTime;
    @JSONField(name = "end_time")
    public long endTime;

    public HotActivityTag() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding or moving a field on one side only
     * shifts every later value on read.
     */
    protected HotActivityTag(Parcel in) {
        type = in.readInt();
        biz = in.readInt();
        tag = in.readString();
        category = in.readString();
        title = in.readString();
        text = in.readString();
        coverPicture = in.readString();
        link = in.readString();
        rule = in.readString();
        desc = in.readString();
        descType = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(biz);
        dest.writeString(tag);
        dest.writeString(category);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(coverPicture);
        dest.writeString(link);
        dest.writeString(rule);
        dest.writeString(desc);
        dest.writeInt(descType);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    public boolean isFinished() {
        return descType == FINISHED_TYPE;
    }
}
