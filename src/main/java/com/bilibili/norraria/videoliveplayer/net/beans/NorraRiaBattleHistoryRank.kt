/*
 * Holds a battle-history payload read by fastjson: a list of per-season rank entries under
 * pk_info. Each entry is a RankInfo with season id, star count, season name, end date, rank name,
 * two icons and a link. Every field is a @JvmField, so Java code reads it as a plain field rather
 * than through accessors.
 */
package com.bilibili.norraria.videoliveplayer.net.beans

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

/**
 * rankInfo stays null, not empty, when pk_info is missing, so callers must check for null before
 * they iterate it.
 */
@Keep
class NorraRiaBattleHistoryRank {

    /**
     * Strings default to empty and numbers to 0, so a season that lacks a key still yields an
     * entry with no null fields.
     */
    @Keep
    class RankInfo{
        /**
         * 赛季id
         */
        @JvmField
        @JSONField(name = "season_id")
        var seasonId: Long = 0

        /**
         * 星数量
         */
        @JvmField
        @JSONField(name = "pk_rank_star")
        var starNum: Int = 0

        /**
         * 赛季名称
         */
        @JvmField
        @JSONField(name ="season_name")
        var seasonName: String = ""

        /**
         * 赛季结束时间
         */
        @JvmField
        @JSONField(name = "season_date_end")
        var seasonEndDate: String = ""

        /**
         * 段位名称
         */
        @JvmField
        @JSONField(name = "pk_rank_name")
        var rankName: String = ""

        /**
         * 段位图icon
         */
        @JvmField
        @JSONField(name = "first_pic_url")
        var iconPicUrl: String = ""

        /**
         * 次段位图icon
         */
        @JvmField
        @JSONField(name = "second_rank_icon")
        var secondRankIcon: String = ""

        /**
         *  段位图跳转链接
         */
        @JvmField
        @JSONField(name = "rank_info_url_app")
        var rankInfoUrl: String = ""



    }

    /**
     * 对战历史记录
     */
    @JvmField
    @JSONField(name = "pk_info")
    var rankInfo: List<RankInfo>? = null
}
