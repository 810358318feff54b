package com.bilibili.norraria.videoliveplayer.net.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

/** A fan medal the viewer has just gained (a room broadcast). */
@Keep
public class NorraRiaRoomNewFansMedal implements Parcelable {
    @JSONField(name = "medal_id")
    public int mMedalId;
    @JSONField(name = "medal_name")
    public String mMedalName;
    /** The anchor whose medal it is. */
    @JSONField(name = "up_uid")
    public long mUpUid;
    /** 1: a medal of the room's board (shown in its own dialog). */
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "medal_level")
    public int mMedalLevel;
    @JSONField(name = "medal_color")
    public int mMedalColor;
    /** The dialog's title, its highlighted part in the first colour, the rest in the second. */
    @JSONField(name = "msg_title")
    public String mMsgTitle;
    @JSONField(name = "msg_content")
    public String mMsgContent;
    @JSONField(name = "highlight_color")
    public int mHighlightColor;
    @JSONField(name = "normal_color")
    public int mNormalColor;
    /** The medal's points, and the points of its next level. */
    @JSONField(name = "intimacy")
    public int mIntimacy;
    @JSONField(name = "next_intimacy")
    public int mNextIntimacy;
    /** The points gained today, and the most a day gives. */
    @JSONField(name = "today_feed")
    public int mTodayFeed;
    @JSONField(name = "day_limit")
    public int mDayLimit;

    /** A medal is shown only when it names itself. */
    public static boolean checkTheKeyIsNotEmpty(NorraRiaRoomNewFansMedal medal) {
        return medal != null && !TextUtils.isEmpty(medal.mMedalName);
    }

    /** The medal as a card shows it. */
    public NorraRiaUserCard.FansMedal getMedalBean() {
        NorraRiaUserCard.FansMedal medal = new NorraRiaUserCard.FansMedal();
        medal.anchorId = mUpUid;
        medal.mMedalName = mMedalName;
        medal.mLevel = mMedalLevel;
        medal.mMedalColor = mMedalColor;
        return medal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMedalId);
        dest.writeString(mMedalName);
        dest.writeLong(mUpUid);
        dest.writeInt(type);
        dest.writeInt(mMedalLevel);
        dest.writeInt(mMedalColor);
        dest.writeString(mMsgTitle);
        dest.writeString(mMsgContent);
        dest.writeInt(mHighlightColor);
        dest.writeInt(mNormalColor);
        dest.writeInt(mIntimacy);
        dest.writeInt(mNextIntimacy);
        dest.writeInt(mTodayFeed);
        dest.writeInt(mDayLimit);
    }

    public static final Creator<NorraRiaRoomNewFansMedal> CREATOR = new Creator<NorraRiaRoomNewFansMedal>() {
        @Override
        public NorraRiaRoomNewFansMedal createFromParcel(Parcel in) {
            NorraRiaRoomNewFansMedal medal = new NorraRiaRoomNewFansMedal();
            medal.mMedalId = in.readInt();
            medal.mMedalName = in.readString();
            medal.mUpUid = in.readLong();
            medal.type = in.readInt();
            medal.mMedalLevel = in.readInt();
            medal.mMedalColor = in.readInt();
            medal.mMsgTitle = in.readString();
            medal.mMsgContent = in.readString();
            medal.mHighlightColor = in.readInt();
            medal.mNormalColor = in.readInt();
            medal.mIntimacy = in.readInt();
            medal.mNextIntimacy = in.readInt();
            medal.mTodayFeed = in.readInt();
            medal.mDayLimit = in.readInt();
            return medal;
        }

        @Override
        public NorraRiaRoomNewFansMedal[] newArray(int size) {
            return new NorraRiaRoomNewFansMedal[size];
        }
    };
}
