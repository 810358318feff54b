package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient): what the B-coins to gold page starts from. */
@Keep
public class NorraRiaBuyGoldInit {
    /** The user's B-coin balance. */
    @JSONField(name = "bp")
    public int mBP;
}
