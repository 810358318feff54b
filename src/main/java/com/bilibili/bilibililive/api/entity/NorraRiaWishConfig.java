package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The wish bottle's settings (LiveStreamApi.fetchWishConfig): the gifts a wish may ask for and how
 * many of a gift a wish may ask.
 */
@Keep
public class NorraRiaWishConfig {
    @JSONField(name = "gift_limit_min")
    public int mGiftLimitMin;

    @JSONField(name = "gift_limit_max")
    public int mGiftLimitMax;

    @JSONField(name = "gift_list")
    public List<GiftList> mGiftList;

    /** A gift a wish may ask for: its id, name, price and coin. */
    @Keep
    public static class GiftList {
        @JSONField(name = "gift_id")
        public long mGiftId;

        @JSONField(name = "gift_name")
        public String mGiftName;

        @JSONField(name = "price")
        public long mPrice;

        @JSONField(name = "coin_type")
        public String mCoinType;

        /** Paid in gold (else in silver). */
        public boolean isGoldType() {
            return "gold".equals(mCoinType);
        }
    }
}
