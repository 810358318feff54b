/*
 * Describes an anchor's PK battle panel as parsed by fastjson. The outer class holds the match
 * status, today's PK counts and the rule link. Nested @Keep classes carry display flags,
 * bonus-time text, season data, rank details and win/tie/loss tallies. Each property reads the
 * JSON key named in its annotation, so renaming a property leaves parsing unchanged, but editing a
 * name string does not. Nested objects stay null when their key is absent, and other fields keep
 * their defaults.
 */
package com.bilibili.bilibililive.api.entity

import android.support.annotation.Keep
import android.text.TextUtils

import com.alibaba.fastjson.annotation.JSONField

@Keep
class LivePkBattlePanelEntryInfo {
    @JSONField(name = "match_status")
    var matchStatus: Int = 0 // 1为匹配状态，2为pk状态

    @JSONField(name = "show_status")
    var panelShowStatus: PanelStatus? = null

    @JSONField(name = "anchor_score_info")
    var anchorScoreInfo: AnchorScoreInfo? = null

    @JSONField(name = "anchor_pk_info")
    var anchorRankInfo: AnchorRankInfo? = null

    @JSONField(name = "season_info")
    var curSeasonInfo: SeasonInfo? = null

    @JSONField(name = "addition_time")
    var additionInfo: AdditionInfo? = null

    @JSONField(name = "pk_rule_url")
    var pkRuleUrl: String = ""

    /**
     * Together with todayTotalPkNum, gives today's progress, such as 3 of 10.
     */
    @JSONField(name = "today_pk_nums")
    var todayDonePkNum: Int = 0

    @JSONField(name = "today_total_pk_nums")
    var todayTotalPkNum: Int = 0

    companion object {
        /**
         * Named values for matchStatus, to compare against instead of literals.
         */
        const val PK_BATTLE_MATCH_STATUS = 1
        const val PK_BATTLE_FIGHT_STATUS = 2
    }


    @Keep
    class PanelStatus {
        /**
         * Starts at 0, which equals PK_UNDISPLAY, as does the next flag.
         */
        @JSONField(name = "show_task")
        var showTaskEntry: Int = 0

        @JSONField(name = "show_anchor_lottery")
        var showAnchorLotteryEntry: Int = 0

        /**
         * Defaults to PK_UNDISPLAY, so a missing show_reverse_win leaves the reverse-win item
         * hidden.
         */
        @JSONField(name = "show_reverse_win")
        var showReverseWin: Int = PK_UNDISPLAY

        @JSONField(name = "anchor_lottery_url")
        var anchorLotteryUrl: String = ""

        @JSONField(name = "panel_name")
        var panelName: String = ""

        companion object {
            const val PK_UNDISPLAY = 0
            const val PK_DISPLAY = 1
        }
    }

    @Keep
    class AdditionInfo {
        @JSONField(name = "is_open")
        var isOpen: Boolean = false

        /**
         * Both texts stay null when absent, unlike the empty-string defaults elsewhere.
         */
        @JSONField(name = "show_text_first")
        var additionText: String? = null

        @JSONField(name = "show_text_second")
        var additionValue: String? = null
    }


    @Keep
    class SeasonInfo {
        @JSONField(name = "current_season_id")
        var curSeasonId: Int = 0

        @JSONField(name = "current_season_name")
        var curSeasonName: String = ""

        @JSONField(name = "current_season_start_time")
        var curSeasonStartTime: String = ""

        @JSONField(name = "current_season_end_time")
        var curSeasonEndTime: String = ""

        /**
         * The _int keys are read into Long fields, separate from the string times above.
         */
        @JSONField(name = "current_season_start_time_int")
        var curSeasonStartTimeStamp: Long = 0L

        @JSONField(name = "current_season_end_time_int")
        var curSeasonEndTimeStamp: Long = 0L

        @JSONField(name = "season_first_pic_url")
        var curSeasonFirstPicUrl: String = ""

        /**
         * Holds one of the PK_SEASON_* codes declared below.
         */
        @JSONField(name = "status")
        var curSeasonState: Int = 0

        companion object {
            const val PK_SEASON_NO_OPEN = 1
            const val PK_SEASON_OPEN = 2
            const val PK_SEASON_END = 3
        }
    }


    @Keep
    class AnchorRankInfo {
        /**
         * Compared with PK_TOP_LEVEL, which is 1.
         */
        @JSONField(name = "is_level_top")
        var levelTop: Int = 0 // 是否是段位的最高等级

        @JSONField(name = "current_pk_score")
        var curPkScore: Int = 0 //当前积分

        @JSONField(name = "next_pk_score")
        var nextPkScore: Int = 0 //下一级积分

        /**
         * RANK_STAR_INVALID, -1, marks a star count that has no value.
         */
        @JSONField(name = "pk_rank_star")
        var rankStar: Int = 0 //段位的星级

        @JSONField(name = "pk_rank_name")
        var rankName: String = ""//段位名

        @JSONField(name = "first_pic_url")
        var firstRankPicUrl: String = ""//段位图片url

        @JSONField(name = "second_rank_icon")
        var secondRankPicUrl: String = ""//段位图标url

        @JSONField(name = "next_pk_first_rank_name")
        var nextFirstRankName: String = "" //下一段位的名字

        @JSONField(name = "next_pk_second_star_num")
        var nextSecondRankStar: Int = 0 //下一级段位的星级

        @JSONField(name = "uid")
        var uid: Int = 0

        @JSONField(name = "uname")
        var name: String = ""

        @JSONField(name = "uface")
        var face: String = ""

        fun clipRankName(): String {
            // Keeps the first 9 characters of a longer name, so a 12-character name drops its last
            // 3. Empty names and names of 9 or fewer come back unchanged.
            return if (!TextUtils.isEmpty(rankName) && rankName.length > 9) rankName.substring(0, 9) else rankName
        }

        companion object {
            const val RANK_STAR_INVALID = -1
            const val PK_TOP_LEVEL = 1
        }
    }

    @Keep
    class AnchorScoreInfo {
        @JSONField(name = "today_max_win_num")
        var todayWinMaxNum: Int = 0
        @JSONField(name = "season_max_win_num")
        var seasonWinMaxNum: Int = 0
        @JSONField(name = "win_rate")
        var winRate: Int = 0
        @JSONField(name = "win_num")
        var allWinNum: Int = 0
        @JSONField(name = "tie_num")
        var allTieNum: Int = 0
        @JSONField(name = "lose_num")
        var allLoseNum: Int = 0
        @JSONField(name = "reverse_win_num")
        var reverseWinNum: Int = 0//逆转胜次数
    }
}
