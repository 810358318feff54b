package com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** The room's current PK (see LiveApiClient). */
@Keep
public class NorraRiaRoomPkInfo {
    @JSONField(name = "pk_id")
    public long pkId;
}
