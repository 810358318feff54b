package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient.getRoomBasicInfo): the room's description and its tags, comma-separated. */
@Keep
public class NorraRiaRoomBasicInfo {
    @JSONField(name = "description")
    public String mDescription;
    @JSONField(name = "tags")
    public String mTags;
}
