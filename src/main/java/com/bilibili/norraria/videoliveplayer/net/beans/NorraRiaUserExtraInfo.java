package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient): the viewer's name colour and danmaku bubble level in a room. */
@Keep
public class NorraRiaUserExtraInfo {
    @JSONField(name = "uname_color")
    public String mUnameColor;
    @JSONField(name = "bubble")
    public int bubble;
}
