package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The call-game list (LiveStreamApi.fetchCallGameList): the game apps that a screen stream in an
 * area can call up, each under its area.
 */
@Keep
public class LiveCallGame {
    @JSONField(name = "list")
    public List<Game> listCallGame;

    @Keep
    public static class Game {
        @JSONField(name = "area_id")
        public long areaId;
        @JSONField(name = "package_name")
        public String packageName;
    }
}
