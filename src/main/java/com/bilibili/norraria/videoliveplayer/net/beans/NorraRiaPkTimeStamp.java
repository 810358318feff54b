package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient): the server's current time (seconds), for the PK countdown. */
@Keep
public class NorraRiaPkTimeStamp {
    @JSONField(name = "timestamp")
    public int mCurrentTime;
}
