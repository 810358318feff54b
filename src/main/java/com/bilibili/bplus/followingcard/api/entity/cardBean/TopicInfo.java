/*
 * Describes one topic, filled from JSON or rebuilt from a Parcel. The picture field holds JSON
 * text, and parse turns it into the Pic holder. The Parcel constructor calls parse itself, while
 * objects built any other way get pic from picture only when parse is called. Only name, id,
 * isFocus, picture, isActivity and topicLink are parcelled.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class TopicInfo implements Parcelable {
    public static final int ACTIVITY = 1;

    @Keep
    public static class Pic {
        @Nullable
        public String image_src;
        public int image_height;
        public int image_width;
    }

    public TopicInfo(String name, long id) {
        this.name = name;
        this.id = id;
    }

    public TopicInfo(String name, long id, boolean is_focus) {
        this.name = name;
        this.id = id;
        // The int form stores true as 1 and false as 0.
        this.isFocus = is_focus ? 1 : 0;
    }

    public TopicInfo() {
    }

    public boolean isFocus() {
        // Only the value 1 counts as focused; any other int, such as 2, gives false.
        return isFocus == 1;
    }

    /**
     * Can only set the flag. Passing false leaves isFocus as it was, so an existing 1 stays 1.
     */
    public void setIsFocus(boolean isFocus) {
        if (isFocus)
            this.isFocus = 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly.
        dest.writeString(this.name);
        dest.writeLong(this.id);
        dest.writeInt(this.isFocus);
        dest.writeString(this.picture);
        dest.writeInt(this.isActivity);
        dest.writeString(this.topicLink);
    }

    public static final Creator<TopicInfo> CREATOR = new Creator<TopicInfo>() {
        @Override
        public TopicInfo createFromParcel(Parcel source) {
            return new TopicInfo(source);
        }

        @Override
        public TopicInfo[] newArray(int size) {
            return new TopicInfo[size];
        }
    };

    /**
     * topic_id : 0
     * topic_name : string
     * topic_link : string
     * is_atten : 0
     */

    @JSONField(name = "topic_id")
    public long id;
    @JSONField(name = "topic_name")
    public String name;
    @JSONField(name = "topic_link")
    @Nullable
    public String topicLink;
    @JSONField(name = "is_atten")
    public int isFocus;
    @JSONField(name = "is_activity")
    public int isActivity;
    @Nullable
    public String picture;
    @Nullable
    public Pic pic;


    protected TopicInfo(Parcel in) {
        this.name = in.readString();
        this.id = in.readLong();
        this.isFocus = in.readInt();
        this.picture = in.readString();
        this.isActivity = in.readInt();
        this.topicLink = in.readString();
        // pic is not in the parcel, so it is rebuilt from picture here.
        parse();
    }

    /**
     * Null or empty picture leaves pic unchanged. Malformed text throws an exception that is
     * swallowed, which also leaves pic unchanged.
     */
    public void parse() {
        if (!TextUtils.isEmpty(picture))
            try {
                pic = JSON.parseObject(picture, Pic.class);
            } catch (Exception e) {
            }
    }
}
