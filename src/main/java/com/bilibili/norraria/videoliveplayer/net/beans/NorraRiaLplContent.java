package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient): the text a joined match guess answers with. */
@Keep
public class NorraRiaLplContent {
    @JSONField(name = "content")
    public String content;
}
