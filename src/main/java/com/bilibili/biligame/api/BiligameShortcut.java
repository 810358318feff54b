package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 首页icon管理
 */
@Keep
public class BiligameShortcut {
    /**
     * 桌面图标
     */
    @JSONField(name = "desktop_icon")
    public String desktopIcon;
    /**
     * 首页开关
     */
    @JSONField(name = "is_show_index")
    public int showIndex;
    /**
     * 我的开关
     */
    @JSONField(name = "is_show_person")
    public int showMine;
    /**
     * 启动游戏中心开关
     */
    @JSONField(name = "open_game_center")
    public int openGameCenter;
}
