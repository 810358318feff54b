package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A live API answer (see LiveApiClient): one of the viewer's fan medals in the room's medal panel,
 * with its anchor, level, intimacy and whether it is worn (1).
 */
@Keep
public class NorraRiaRoomMedal {
    @JSONField(name = "medal_id")
    public int medalId;
    @JSONField(name = "medal_name")
    public String medalName;
    @JSONField(name = "level")
    public int medalLevel;
    @JSONField(name = "medal_color")
    public int medalColor;
    /** The anchor's uid, as the server writes it. */
    @JSONField(name = "target_id")
    public String targetId;
    /** The anchor's room, where the medal panel's jump goes. */
    @JSONField(name = "roomid")
    public long targetRoomId;
    @JSONField(name = "target_name")
    public String targetName;
    @JSONField(name = "is_weared")
    public int isWeared;
    @JSONField(name = "intimacy")
    public float intimacy;
    @JSONField(name = "next_intimacy")
    public float nextIntimacy;
    @JSONField(name = "today_feed")
    public int todayFeed;
    @JSONField(name = "day_limit")
    public int dayLimit;
    /** 1 while the anchor's room is live. */
    @JSONField(name = "live_status")
    public int liveStatus;
    /** The tag beside the medal: 2 last gained, 4 this room's. */
    @JSONField(name = "sup_code")
    public int supCode;
    @JSONField(name = "sup_text")
    public String supText;
}
