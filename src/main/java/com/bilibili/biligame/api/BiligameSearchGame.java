/*
 * Extends BiligameMainGame with a gift count that stays 0 when the JSON omits gift_num.
 */
package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BiligameSearchGame extends BiligameMainGame {
    /**
     * 礼包数量
     */
    @JSONField(name = "gift_num")
    public int giftNum = 0;
}
