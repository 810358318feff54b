package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** The room's gift feed rank (LiveStreamApi.fetchFeedRank): the users by the coins they gave. */
@Keep
public class LiveRoomFeedRank {
    @JSONField(name = "list")
    public List<NorraRiaFeedRankUser> mList;

    @Keep
    public static class NorraRiaFeedRankUser {
        @JSONField(name = "uid")
        public Long mUid;
        @JSONField(name = "uname")
        public String mUname;
        @JSONField(name = "face")
        public String mFace;
        @JSONField(name = "coin")
        public long mCoin;
        @JSONField(name = "guard_level")
        public int guardLevel;
    }
}
