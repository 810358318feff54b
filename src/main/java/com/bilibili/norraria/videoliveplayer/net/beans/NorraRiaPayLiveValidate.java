package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient.checkPayLiveValidate): whether the viewer may watch a paid live, and its guarantee picture. */
@Keep
public class NorraRiaPayLiveValidate {
    @JSONField(name = "pic")
    public String pic;
    @JSONField(name = "permission")
    public boolean permission;
}
