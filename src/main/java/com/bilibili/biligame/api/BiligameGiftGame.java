/*
 * Groups one game's descriptive fields with its gift packs, as delivered in the gift list JSON;
 * each element of giftList is a BiligameGift.
 */
package com.bilibili.biligame.api;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * giftNum is kept as a string, while BiligameGiftGameSummary stores its count as an int, so
 * numeric use here needs parsing.
 */
public class BiligameGiftGame {
    /**
     * 游戏基础信息ID
     */
    @JSONField(name = "game_base_id")
    public String gameBaseId;
    /**
     * 游戏名称
     */
    @JSONField(name = "game_name")
    public String gameName;

    /**
     * 游戏缩写
     */
    @JSONField(name = "expanded_name")
    public String expandedName;
    /**
     * 游戏图标
     */
    @JSONField(name = "icon")
    public String icon;
    /**
     * 安装包名
     */
    @JSONField(name = "android_pkg_name")
    public String androidPkgName;
    /**
     * 游戏礼包总数
     */
    @JSONField(name = "gift_num")
    public String giftNum;
    /**
     * 游戏礼包列表
     */
    @JSONField(name = "gift_list")
    public List<BiligameGift> giftList;
}
