/*
 * Models one PK battle payload read by fastjson: the id, status, vote-play settings, two
 * MatcherInfo sides and a chain of timestamps. The three countdown methods derive durations from
 * those timestamps and clamp each result at 0. They use the payload's currentTimestamp as "now",
 * so the durations follow the payload's clock and not the device's.
 */
package com.bilibili.norraria.videoliveplayer.net.beans

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField
import com.bilibili.norraria.pkwidget.view.terminatetask.bean.BattleTerminateWin

import kotlin.jvm.JvmField

/**
 * battleId starts at -1 and both MatcherInfo sides start at null, so a payload without pk_id,
 * init_info or match_info leaves them that way.
 */
@Keep
class NorraRiaBattleInfo {

    /**
     * Describes one side of the battle. Strings default to empty and numbers to 0, except
     * winnerType, which defaults to 1.
     */
    @Keep
    class MatcherInfo {

        /**
         * 房间 id
         */
        @JvmField
        @JSONField(name = "room_id")
        var roomId: Long = 0

        /**
         * 用户昵称
         */
        @JvmField
        @JSONField(name = "uname")
        var uName: String = ""

        /**
         * 用户头像
         */
        @JvmField
        @JSONField(name = "face")
        var face: String = ""

        /**
         * 用户主播id
         */
        @JvmField
        @JSONField(name = "uid")
        var uId: Long = 0

        /**
         * 用户暴击数量
         */
        @JvmField
        @JSONField(name = "resist_crit_num")
        var critNum: String = ""

        /**
         * 开启防暴模式 1开启防爆、0未开启防暴、2未开启防暴，帮助房间第一
         */
        @JvmField
        @JSONField(name = "resist_crit_status")
        var resistCritStatus:Int = 0

        /**
         * 用户终结状态
         */
        @JvmField
        @JSONField(name = "final_hit_status")
        var finalHitStatus: Int = 0

        /**
         * Star(红桃) 终结（最终） Gard（挂件） 防暴都是1
         */
        @JvmField
        @JSONField(name = "winner_type")
        var winnerType: Int = 1

        @JvmField
        @JSONField(name = "best_uname")
        var bestUName: String = ""

        /**
         * This is null when end_win_task is absent.
         */
        @JvmField
        @JSONField(name = "end_win_task")
        var terminateTask: BattleTerminateWin? = null

        @JvmField
        @JSONField(name = "votes")
        var votesCount: Long = 0


        /**
         * Only status 1 counts. Status 0, status 2 and any other value return false.
         */
        fun isAntiCrit(): Boolean {
            return  resistCritStatus == 1
        }

    }

    /**
     * pk id
     */
    @JvmField
    @JSONField(name = "pk_id")
    var battleId: Long = -1

    /**
     * 匹配信息，初始化 matcher 信息
     */
    @JvmField
    @JSONField(name = "init_info")
    var initInfo: MatcherInfo? = null

    /**
     * 匹配信息，主播匹配 matcher 信息
     */
    @JvmField
    @JSONField(name = "match_info")
    var matchInfo: MatcherInfo? = null

    /**
     * PK状态 0是未知 1是匹配中， 2是已匹配，3c已赋能 ，4 已展示pk结果 5 已取消 100 PK 结束
     */
    @JvmField
    @JSONField(name = "status")
    var battleStatus: Int = 0

    /**
     * PK 彩蛋玩法名称
     */
    @JvmField
    @JSONField(name = "pk_votes_name")
    var battleVotesName: String = ""

    /**
     * PK 彩蛋玩法类型
     */
    @JvmField
    @JSONField(name = "pk_votes_type")
    var votesType: Int = 0

    /**
     * 增加的倍率
     */
    @JvmField
    @JSONField(name = "pk_votes_add")
    var addRate: Float = 0f

    /**
     * 最大差值
     */
    @JvmField
    @JSONField(name = "final_hit_votes")
    var maxDifferenceValue: Long = 0

    /**
     * 服务端当前时间戳
     */
    @JvmField
    @JSONField(name = "timestamp")
    var currentTimestamp: Long = 0

    /**
     * 预备开始时间戳
     */
    @JvmField
    @JSONField(name = "pk_pre_time")
    var preTimeStamp: Long = 0

    /**
     * PK 开始时间戳
     */
    @JvmField
    @JSONField(name = "pk_start_time")
    var startTimeStamp: Long = 0

    /**
     * PK 冻结时间戳
     */
    @JvmField
    @JSONField(name = "pk_frozen_time")
    var frozenTimeStamp: Long = 0

    /**
     * PK 结束时间戳，
     */
    @JvmField
    @JSONField(name = "pk_end_time")
    var endTimeStamp: Long = 0




    /**
     * 是否已经设置过值
     */
    var isSetUped: Boolean = false

    /**
     * 获取开始倒数时间
     */
    fun getPreCountDownTime(): Int {
        // Returns the time left before the start: start minus the later of pre and current.
        // Example: pre 100, current 105 and start 130 give 25. With current at 140 the difference
        // is -10, which is clamped to 0. The Long difference is cast to Int before the clamp.
        return Math.max(
            (startTimeStamp - Math.max(
                preTimeStamp,
                currentTimestamp
            )).toInt(), 0
        )

    }

    /**
     * 获取对结束倒数时间
     */
    fun getBattleCountDownTime(): Int {
        // Uses the same pattern for the fight phase: frozen minus the later of start and current.
        // Example: start 130, current 150 and frozen 310 give 160. With current at 120, start wins
        // and the result is the full 180.
        return Math.max(
            (frozenTimeStamp - Math.max(
                startTimeStamp,
                currentTimestamp
            )).toInt(), 0
        )
    }

    /**
     * 获取总冻结倒数时间
     */
    fun getFrozenCountDownTime():Int{
        // Ignores currentTimestamp, so the result is the whole length of the frozen phase and not
        // what remains. Example: end 400 and frozen 310 give 90 at any moment.
        return Math.max((endTimeStamp - frozenTimeStamp).toInt(),0)
    }

}
