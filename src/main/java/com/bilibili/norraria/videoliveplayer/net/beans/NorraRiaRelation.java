package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient): whether the viewer follows the anchor (1). */
@Keep
public class NorraRiaRelation {
    @JSONField(name = "follow")
    public int follow;
}
