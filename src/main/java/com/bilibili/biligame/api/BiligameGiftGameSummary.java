/*
 * Summarizes one game's gift packs for display: name, icon, package name, a numeric gift count and
 * the list of BiligameGift entries.
 */
package com.bilibili.biligame.api;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Has no game_base_id field, and reads the icon from the game_icon key rather than icon.
 */
public class BiligameGiftGameSummary {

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
    @JSONField(name = "game_icon")
    public String gameIcon;
    /**
     * 安装包名
     */
    @JSONField(name = "android_pkg_name")
    public String androidPkgName;

    /**
     * 游戏礼包总数
     */
    @JSONField(name = "gift_count")
    public int giftCount;

    /**
     * 游戏礼包列表
     */
    @JSONField(name = "gift_list")
    public List<BiligameGift> giftList;
}
