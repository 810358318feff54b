package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient): a B-coins to gold exchange. */
@Keep
public class NorraRiaQuickPay {
    /** The gold that the exchange bought. */
    @JSONField(name = "order_gold")
    public int mOrderGold;
}
