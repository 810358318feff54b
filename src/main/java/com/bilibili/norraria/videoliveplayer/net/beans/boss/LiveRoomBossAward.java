package com.bilibili.norraria.videoliveplayer.net.beans.boss;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A boss award in the room (a room broadcast): the page it opens, in the room it was won in. */
@Keep
public class LiveRoomBossAward {
    @JSONField(name = "jump_url")
    public String jumpUrl = "";
    @JSONField(name = "room")
    public Room room;

    /** The award's page opens only in the room that won it. */
    public boolean canOpenPanel(long roomId) {
        return room != null && room.id == roomId;
    }

    @Keep
    public static class Room {
        @JSONField(name = "id")
        public long id;
    }
}
