package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A live API answer (see LiveApiClient.getRoomBannedInfo): until when a banned room stays locked,
 * in seconds (-1 for ever, -2 or 0 not given).
 */
@Keep
public class BliLiveBannedInfo {
    @JSONField(name = "lock_till")
    public long mLockTill;
}
