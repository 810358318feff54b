package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** What a card's inline or full player needs to start playing the item. */
@Keep
public class PlayerArgs {
    @JSONField(name = "is_live")
    public int isLive;
    @JSONField(name = "room_id")
    public long roomId;
    @JSONField(name = "aid")
    public long aid;
    @JSONField(name = "cid")
    public long cid;
    @JSONField(name = "epid")
    public long epid;
    @JSONField(name = "pgc_season_id")
    public long pgcSeasonId;
    @JSONField(name = "is_preview")
    public int isPreview;
    @JSONField(name = "sub_type")
    public int subtype;
    @JSONField(name = "type")
    public String videoType;
    @JSONField(name = "fake_duration")
    public int fakeDuration;
}
