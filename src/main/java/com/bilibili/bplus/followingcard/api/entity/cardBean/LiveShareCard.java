/*
 * Maps a shared live room: cover, streamer, online count, room id, title, area, live status,
 * broadcast type and jump URL. Its card description is empty text with no control entries.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.Keep;

import app.player.CardDescHolder;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class LiveShareCard extends CardDescHolder {

    @JSONField(name = "user_cover")
    public String userCover;
    public String uname;
    public int online;
    @JSONField(name = "roomid")
    public long roomId;
    public String title;
    public String cover;
    @JSONField(name = "area_v2_name")
    public String areaName;
    public long uid;
    @JSONField(name = "live_status")
    public int liveStatus;

    public String face;
    @JSONField(name = "broadcast_type")
    public int broadcastType = -1;

    @JSONField(name = "jump_url")
    public String jumpUrl;

    public boolean isLiving(){
        // Only status 1 counts as live; any other value, including 0 when the key is missing,
        // returns false.
        return liveStatus == 1;
    }

    @Override
    public CardDesc getCardDesc() {
        return new CardDesc("", null);
    }
}
