package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A live API answer (see LiveApiClient): the room's discounted gifts, each with its price before
 * and after the discount and the corner mark that tells of it.
 */
@Keep
public class NorraRiaDiscountGift {
    @JSONField(name = "discount_gift_list")
    public List<DiscountGift> mDiscountList;

    @Keep
    public static class DiscountGift {
        @JSONField(name = "gift_id")
        public long mGiftId;
        @JSONField(name = "price")
        public int mPrice;
        @JSONField(name = "discount_price")
        public long mDiscountPrice;
        @JSONField(name = "corner_mark")
        public String mCornerMark;
        @JSONField(name = "corner_position")
        public int mCornerPosition;
        @JSONField(name = "corner_color")
        public String mCornerColor;
    }
}
