package com.bilibili.norraria.videoliveplayer.net.beans.giftv2;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient): the viewer's recharge offer in the room (status 1 on) and its config. */
@Keep
public class BiliLiveRechargeStatusData {
    @JSONField(name = "status")
    public int mStatus;
    @JSONField(name = "config_id")
    public long mConfigId;
}
