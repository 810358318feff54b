package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient): a renewal card used on a title, with its new expiry. */
@Keep
public class NorraRiaUseRenewCard {
    @JSONField(name = "title_expire_date_time")
    public String titleExpirtDateTime;
}
