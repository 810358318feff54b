package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient): the result of joining a gift storm, the text shown. */
@Keep
public class NorraRiaJoinStormBeats {
    @JSONField(name = "content")
    public String mContent;
}
