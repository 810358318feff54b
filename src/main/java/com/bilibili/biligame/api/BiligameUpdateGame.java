package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 更新游戏
 */
@Keep
public class BiligameUpdateGame extends BiligameHotGame {
    /**
     * 最新版本
     */
    public String version;
    /**
     * 更新概述
     */
    @JSONField(name = "latest_update")
    public String latestUpdateInfo;
}
