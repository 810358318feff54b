package com.bilibili.norraria.videoliveplayer.ui.roomv3.voice.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A live API answer (see LiveApiClient): whether the viewer may apply for the voice link (status 1),
 * else the toast that says why; the category asked for, and the viewer's guard and medal levels.
 */
@Keep
public class VoiceJoinApplyCheck {
    @JSONField(name = "status")
    public int status;
    @JSONField(name = "toast")
    public String toast;
    @JSONField(name = "category")
    public int category;
    @JSONField(name = "guard")
    public int guard;
    @JSONField(name = "medal_start")
    public int medalStart;
}
