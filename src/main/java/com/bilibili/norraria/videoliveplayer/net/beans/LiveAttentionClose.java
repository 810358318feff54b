package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A followed anchor who is not live (NorraRiaAttentionClose): the room, when it was last live and its notice. */
@Keep
public class LiveAttentionClose {
    @JSONField(name = "roomid")
    public long roomId;
    @JSONField(name = "uname")
    public String name;
    @JSONField(name = "face")
    public String face;
    @JSONField(name = "area_v2_name")
    public String areaName;
    @JSONField(name = "attention")
    public long attentionCount;
    @JSONField(name = "broadcast_type")
    public int broadcastType;
    @JSONField(name = "live_time_desc")
    public String timeDesc;
    @JSONField(name = "announcement_time")
    public String noticeTime;
    @JSONField(name = "announcement_content")
    public String noticeContent;
    @JSONField(name = "official_verify")
    public int officialVerify = -1;
    @JSONField(name = "special_attention")
    public int specialAttention;
    /** Set once the row's show has been reported; not part of the answer. */
    @JSONField(serialize = false, deserialize = false)
    public boolean hasReport;
    /** The row's place among the offline rooms, from 1; not part of the answer. */
    @JSONField(serialize = false, deserialize = false)
    public int reportPosition;
}
