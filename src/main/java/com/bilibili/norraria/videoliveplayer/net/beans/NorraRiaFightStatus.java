package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient.isRoomFighting): whether the anchor's club is in a fight (1) or not (0). */
@Keep
public class NorraRiaFightStatus {
    @JSONField(name = "status")
    public int status;
}
