package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The room's fan medal rank (LiveStreamApi.fetchFansMedalRank): whether the room's medal is on
 * (status, 0 when it is off) and the medal holders.
 */
@Keep
public class LiveRoomFansRank {
    @JSONField(name = "status")
    public int mStatus;
    @JSONField(name = "list")
    public List<NorraRiaRankMedal> mList;

    /** One medal holder: the user, the medal (name, level, colour) and the user's guard level. */
    @Keep
    public static class NorraRiaRankMedal {
        @JSONField(name = "uid")
        public Long mUid;
        @JSONField(name = "uname")
        public String mUname;
        @JSONField(name = "face")
        public String mFace;
        @JSONField(name = "medal_name")
        public String mMedalName;
        @JSONField(name = "level")
        public int mLevel;
        @JSONField(name = "color")
        public int mColor;
        @JSONField(name = "guard_level")
        public int guardLevel;
    }
}
