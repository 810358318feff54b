package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The socket's broadcast of a new guard lottery: the lottery, the guard level bought and the
 * product (room) it was bought in.
 */
@Keep
public class NorraRiaLotteryBroadcast {
    @JSONField(name = "lottery")
    public NorraRiaGuardLottery mLottery;
    @JSONField(name = "privilege_type")
    public int mPrivilege;
    @JSONField(name = "guard_product_id")
    public String guardProductId;
}
