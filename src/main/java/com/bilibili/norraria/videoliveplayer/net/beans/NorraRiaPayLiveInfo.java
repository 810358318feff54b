package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient.getPayLiveInfo): a paid live and the goods that buy it. */
@Keep
public class NorraRiaPayLiveInfo {
    @JSONField(name = "live_id")
    public long liveId;
    @JSONField(name = "goods_id")
    public int goodsId;
    @JSONField(name = "goods_link")
    public String goodsUrl;
}
