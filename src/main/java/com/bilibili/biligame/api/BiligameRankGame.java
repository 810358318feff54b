package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 排行榜游戏
 */
@Keep
public class BiligameRankGame extends BiligameHotGame {
    /**
     * 试玩标题
     */
    @JSONField(name = "test_title")
    public String testTitle;
}
