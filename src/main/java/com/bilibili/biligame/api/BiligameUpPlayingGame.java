/*
 * Extends BiligameMainGame with how many uploaders play the game and who they are.
 */
package com.bilibili.biligame.api;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * UP主在玩的游戏
 */
public class BiligameUpPlayingGame extends BiligameMainGame {
    /**
     * UP主数量
     */
    @JSONField(name = "up_play_count")
    public int upCount;
    /**
     * Entries come from the up_play_info array.
     */
    @JSONField(name = "up_play_info")
    public List<BiligameUpPlayer> upList;

}
