package com.bilibili.norraria.videoliveplayer.net.beans.lottery;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A live API answer (see LiveApiClient.getLotteryAward): the gift a room lottery gave, and who it
 * came from (sender type 0 a viewer, 1 the anchor, 9 a sponsor with its two toast lines).
 */
@Keep
public class NorraRiaLotteryResult {
    @JSONField(name = "gift_id")
    public long mGiftId;
    @JSONField(name = "gift_img")
    public String mGiftImage;
    @JSONField(name = "gift_name")
    public String mGiftName;
    @JSONField(name = "gift_num")
    public int mGiftNum;
    @JSONField(name = "sender_type")
    public int mSenderType;
    @JSONField(name = "gift_from")
    public String mGiftFrom;
    @JSONField(name = "toast1")
    public String mToast1 = "";
    @JSONField(name = "toast2")
    public String mToast2 = "";
}
