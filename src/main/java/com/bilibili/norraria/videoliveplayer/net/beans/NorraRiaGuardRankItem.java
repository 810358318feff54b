package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A live API answer (see LiveApiClient): one guard of a room's guard rank, as the room's top three
 * (GuardRankView) show it: who, the guard level and whether the guard is streaming now (is_alive 1).
 */
@Keep
public class NorraRiaGuardRankItem {
    @JSONField(name = "uid")
    public long uid;
    @JSONField(name = "username")
    public String userName;
    @JSONField(name = "face")
    public String face;
    @JSONField(name = "guard_level")
    public int guardLevel;
    @JSONField(name = "is_alive")
    public int isAlive;
}
