/*
 * Holds a single activation code string read from the gift_code JSON key.
 */
package com.bilibili.biligame.api;

import com.alibaba.fastjson.annotation.JSONField;

public class BiligameGiftCode {
    /**
     * 激活码
     */
    @JSONField(name = "gift_code")
    public String giftCode;
}
