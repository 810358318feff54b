package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The room's recent danmaku (LiveStreamApi.fetchRoomHistoryMsg): the fields that MessageParser reads.
 */
@Keep
public class LiveRoomHistoryMsg {
    @JSONField(name = "room")
    public List<Msg> mRooms;

    @Keep
    public static class Msg {
        @JSONField(name = "text")
        public String mText;
        @JSONField(name = "uid")
        public long mUid;
        @JSONField(name = "nickname")
        public String mNickName;
        @JSONField(name = "uname_color")
        public String mUnameColor;
        @JSONField(name = "vip")
        public int mMonthVip;
        @JSONField(name = "svip")
        public int mYearVip;
        @JSONField(name = "isadmin")
        public int mIsadmin;
        @JSONField(name = "guard_level")
        public int mGuardLevel;
        /** level, name, anchor name, room id, colour. */
        @JSONField(name = "medal")
        public Object[] mMedal;
        /** level, ranking, colour. */
        @JSONField(name = "user_level")
        public Object[] mLevel;
        @JSONField(name = "title")
        public Object[] mTitle;
    }
}
