package com.bilibili.norraria.videoliveplayer.net.beans.giftv2;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A live API answer (see LiveApiClient), the data of a refused send (codes 200013, 200027): what the
 * gift needed and what the viewer has left.
 */
@Keep
public class BiliLiveGiftNoEnough {
    @JSONField(name = "need_num")
    public int mNeedNum;
    @JSONField(name = "left_num")
    public int mLeftNum;
}
