package com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** The room's current PK (see LiveApiClient). */
@Keep
public class NorraRiaRoomPkInfo {
    @JSONField(name = "pk_id")
    public long pkId;
    /** The PK's status code (see app.PkStatus). */
    @JSONField(name = "pk_status")
    public int status;
    @JSONField(name = "match_room_info")
    public MatchRoomInfo matchRoomInfo;

    /** The room the PK is against: its anchor. */
    @Keep
    public static class MatchRoomInfo {
        @JSONField(name = "uid")
        public long uid;
    }
}
