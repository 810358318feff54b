package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The PK battle seasons (LiveStreamApi.fetchPkBattleSeasonList): the record tab shows one group a
 * season and asks for its records by the season's id.
 */
@Keep
public class LivePkBattleSeasonInfo {
    @JSONField(name = "list")
    public List<PkBattleSeasonItem> seasonList;

    @Keep
    public static class PkBattleSeasonItem {
        @JSONField(name = "season_id")
        public long pkId;

        @JSONField(name = "season_name")
        public String pkName;
    }
}
