package com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.beans.BiliLiveRoomVoiceInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaActivityLOLMatchInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBattleInfo;

import java.util.ArrayList;

/** A live room as the room page loads it (see LiveApiClient). */
@Keep
public class NorraRiaRoomInfo {
    @JSONField(name = "room_info")
    public NorraRiaRoomEssentialInfo essentialInfo;

    @JSONField(name = "anchor_info")
    public NorraRiaAnchorInfo anchorInfo;

    @JSONField(name = "switch_info")
    public NorraRiaRoomSwitchInfo switchInfo;

    @JSONField(name = "guard_info")
    public GuardInfo guardInfo;

    @JSONField(name = "studio_info")
    public NorraRiaRoomStudioInfo studioInfo;

    @JSONField(name = "score_card")
    public NorraRiaRoomScoreCard scoreCardInfo;

    @JSONField(name = "guard_buy_info")
    public NorraRiaRoomGuardBuyInfo guardBuyInfo;

    @JSONField(name = "pk_info")
    public NorraRiaRoomPkInfo pkInfo;

    @JSONField(name = "battle_info")
    public NorraRiaBattleInfo battleInfo;

    @JSONField(name = "tab_info")
    public ArrayList<NorraRiaRoomTabInfo> tabInfo;

    @JSONField(name = "banner_info")
    public NorraRiaRoomBanner bannerInfo;

    @JSONField(name = "rank_info")
    public NorraRiaRoomRankInfo rankInfo;

    @JSONField(name = "round_video_info")
    public NorraRiaRoomRoundVideoInfo roundVideoInfo;

    @JSONField(name = "lol_info")
    public NorraRiaActivityLOLMatchInfo lolMatchInfo;

    @JSONField(name = "voice_join_info")
    public BiliLiveRoomVoiceInfo voiceInfo;

    @JSONField(name = "skin_info")
    public NorraRiaRoomSkinInfo skinInfo;

    @JSONField(name = "anchor_reward")
    public AnchorReward anchorReward;

    @Keep
    public static class GuardInfo {
        @JSONField(name = "count")
        public int count;

        @JSONField(name = "achievement_level")
        public int achievementLevel;
    }

    /** The anchor's rewards: whether the anchor's wish bottle is open. */
    @Keep
    public static class AnchorReward {
        @JSONField(name = "wish_open")
        public boolean wishOpen;
    }
}
