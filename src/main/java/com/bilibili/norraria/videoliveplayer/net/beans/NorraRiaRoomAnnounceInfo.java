package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A live API answer (see LiveApiClient): the anchor's announcement and whether it may be edited
 * (status 0; any other status locks the editor, as while a new one is reviewed).
 */
@Keep
public class NorraRiaRoomAnnounceInfo {
    @JSONField(name = "status")
    public int status;
    @JSONField(name = "content")
    public String content;
}
