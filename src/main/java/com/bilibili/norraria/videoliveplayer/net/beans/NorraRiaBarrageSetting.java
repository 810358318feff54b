package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient): the viewer's danmaku colour, length and mode in a room. */
@Keep
public class NorraRiaBarrageSetting {
    @JSONField(name = "color")
    public int mMsgColor;
    @JSONField(name = "length")
    public int mMsgLength;
    @JSONField(name = "mode")
    public int mMsgMode;
}
