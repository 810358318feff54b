package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient.changeGuardNotice): the guard entry notice's new state (1 on, 0 off). */
@Keep
public class NorraRiaGuardNotice {
    @JSONField(name = "notice_status")
    public int mGuardNotice;
}
