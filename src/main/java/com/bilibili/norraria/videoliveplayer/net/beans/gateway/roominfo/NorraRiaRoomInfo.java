package com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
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

    @Keep
    public static class GuardInfo {
        @JSONField(name = "count")
        public int count;

        @JSONField(name = "achievement_level")
        public int achievementLevel;
    }
}
