/*
 * fastjson-mapped payload for a luck-gift message, where only the type and h5_url keys are read
 * from the JSON data object. @Keep on both classes keeps them intact for reflection-based parsing
 * after shrinking.
 */
package com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class AnchorLuckGiftMessage {
    public static final String LUCK_GIFT_AWARD_MASTER = "ROOM_BOX_MASTER";

    @JSONField(name = "data")
    public AnchorLuckGiftData data;

    @Override
    public String toString() {
        return "AnchorLuckGiftMessage{" +
                "data=" + data +
                '}';
    }

    @Keep
    public static class AnchorLuckGiftData{
        @JSONField(name = "type")
        public String type;

        @JSONField(name = "h5_url")
        public String h5Url;

        //本地拼接的字符串, 不从JSON解析
        public String luckGiftStr;
    }
}
