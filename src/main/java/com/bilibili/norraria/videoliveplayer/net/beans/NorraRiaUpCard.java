package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** An anchor's card in the room (see LiveApiClient): who it is, its room, honours and PK ranks. */
@Keep
public class NorraRiaUpCard {
    @JSONField(name = "uid")
    public long mUid;

    @JSONField(name = "uname")
    public String mUname;

    @JSONField(name = "face")
    public String mFace;

    /** The avatar frame, and where it comes from: 1 live, 2 the main site. */
    @JSONField(name = "pendant")
    public String mPendant;

    @JSONField(name = "pendant_from")
    public int mPendantFrom;

    @JSONField(name = "verify_type")
    public int mVerifyType;

    @JSONField(name = "main_vip")
    public int mMainVip;

    @JSONField(name = "uname_color")
    public int mUnameColor;

    @JSONField(name = "level")
    public int mLevel;

    @JSONField(name = "level_color")
    public int mLevelColor;

    @JSONField(name = "desc")
    public String mDesc;

    @JSONField(name = "area_name")
    public String mAreaName;

    @JSONField(name = "follower_num")
    public long mFollowNum;

    @JSONField(name = "room_id")
    public long mRoomId;

    /** The user's relation to the anchor, as the card's follow button shows it. */
    @JSONField(name = "relation_status")
    public int mRelationStatus;

    @JSONField(name = "glory_info")
    public List<GloryInfo> mGloryInfo;

    @JSONField(name = "pk_rank_info")
    public List<NorraRiaBattleHistoryRank.RankInfo> mRankInfo;

    @JSONField(name = "season_info_url")
    public String seasonInfoUrl;

    /** An honour on the anchor's wall. */
    @Keep
    public static class GloryInfo {
        @JSONField(name = "pic_url")
        public String mPicUrl;

        @JSONField(name = "name")
        public String mName;

        @JSONField(name = "activity_name")
        public String mActivityName;

        @JSONField(name = "activity_date")
        public String mActivityDate;
    }
}
