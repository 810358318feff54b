package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A tip the room's socket sends (ROOM_SILENT_ON and the like): the room shows its text as a toast. */
@Keep
public class NorraRiaRoomTips {
    @JSONField(name = "msg")
    public String mMsg = "";
}
