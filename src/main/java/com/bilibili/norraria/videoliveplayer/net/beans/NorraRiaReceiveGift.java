package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A live API answer (see LiveApiClient): a gift bag the viewer received (its name and where it came
 * from) with the gifts in it, each with its count and when it expires.
 */
@Keep
public class NorraRiaReceiveGift {
    @JSONField(name = "bag_name")
    public String mBagName;
    @JSONField(name = "bag_source")
    public String mBagSource;
    @JSONField(name = "gift_list")
    public List<Gift> mGifts;

    @Keep
    public static class Gift {
        @JSONField(name = "gift_id")
        public long mId;
        @JSONField(name = "gift_num")
        public int mNum;
        @JSONField(name = "img")
        public String mCover;
        @JSONField(name = "expire_at")
        public String mExpireTime;
    }
}
