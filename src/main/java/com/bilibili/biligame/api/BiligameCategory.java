package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 游戏分类
 */
@Keep
public class BiligameCategory {
    /**
     * 分类Id
     */
    @JSONField(name = "tag_id")
    public String tagId;
    /**
     * 分类名称
     */
    @JSONField(name = "tag_name")
    public String tagName;
    /**
     * 分类图标
     */
    @JSONField(name = "tag_icon")
    public String tagIcon;
    /**
     * 游戏数
     */
    @JSONField(name = "game_count")
    public String gameCount;
}
