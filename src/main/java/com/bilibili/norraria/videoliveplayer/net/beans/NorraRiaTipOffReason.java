package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient): a reason a viewer can give when reporting a chat message. */
@Keep
public class NorraRiaTipOffReason {
    @JSONField(name = "id")
    public int mReasonId;
    @JSONField(name = "reason")
    public String mReason;
}
