/*
 * Holds the client-side state of one battle, filled in from the parsed messages rather than parsed
 * from JSON itself. It covers both sides' ids and display info, the vote multiplier, the
 * countdowns, the strike and anti-crit flags, and the result. advanceLastTimestamp keeps the
 * newest timestamp seen and reports whether an incoming one is not older, and matchesBattleId
 * compares a message id with the current one. reset clears the battle-specific fields between
 * battles but keeps this room's own identity.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans

class BattleState {
    // ------------- 基础信息 -------------
    var battleId: Long = 0
    /**
     * Starts at -1 and returns to -1 on reset.
     */
    var battleStatus: Int = -1

    /**
     * Not cleared by reset, and neither are myRoomId, myName and myAvatarUrl, so they carry over
     * from one battle to the next.
     */
    var myUid: Long = 0
    var myRoomId: Long = 0
    var matcherUid: Long = 0
    var matcherRoomId: Long = 0

    // ------------- 爆衰特效表现相关 -------------
    /**
     * 表示爆衰类型
     * */
    var votesAddRateType: Int = 0
    /**
     * Paired with votesAddRateType, and both return to 0 on reset.
     */
    var votesAddRate: Float = 0f

    // -------------- 礼物控制相关 ---------------
    /**
     * 爆衰开始时间
     * */
    var startTimestamp: Long = 0

    /**
     * 最后接收到的Timestamp
     * */
    var lastTimestamp: Long = 0

    // -------------- 信息展示区 -------------
    var myName: String = ""
    var myAvatarUrl: String = ""
    /**
     * Cleared by reset along with myBestUser, while myName and myAvatarUrl keep their values.
     */
    var myVotesCount: Long = 0
    var myBestUser: String = ""

    var matcherName: String = ""
    var matcherAvatarUrl: String = ""
    var matcherVotesCount: Long = 0

    var votesName: String = ""

    /**
     * 开启pk前的倒计时
     * */
    var preCountDownTimerSecond: Int = 0

    /**
     * PK结束计时
     * */
    var battleCountDownTimerSecond: Int = 0

    /**
     * PK终极一打冻结计时
     * */
    var frozenCountDownTimerSecond: Int = 0

    /**
     * pk最大票差
     * */
    var maxDifferenceValue: Long = 0

    /**
     * 代表PK的胜负情况
     * */
    var resultType: Int = 1

    /**
     * 是否开启自己的蒙面超人
     * 2-开启
     * */
    var myDeadlyStrikeStatus: Int = 0

    /**
     * 对方是否开启自己的蒙面超人
     * 2-开启
     * */
    var matcherDeadlyStrikeStatus: Int = 0

    /**
     * The punishment messages the battle has had (onPunishChanged).
     */
    var punishMsgCount: Int = 0

    var myAntiCritStatus: Boolean = false
    var matcherAntiCritStatus: Boolean = false

    /**
     * True: 说明主播结果已经出来
     * */
    var pendingResult: Boolean = false

    /** True while the view model shows the battle frozen, until the frozen timer ends. */
    var isFreezing: Boolean = false

    /** The battle info view's sides: this room's anchor on the left, the matcher's on the right. */
    val leftAnchorId: Long
        get() = myUid

    val rightAnchorId: Long
        get() = matcherUid

    /**
     * True only for status 2, so the 0 left after reset, like any other value, reads as inactive.
     */
    val isMyDeadlyStrikeActive: Boolean
        get() = myDeadlyStrikeStatus == 2

    val hasPendingResult: Boolean
        get() = pendingResult

    /**
     * True for exactly two status values, and the starting -1 is not one of them.
     */
    val isSpecialStatus: Boolean
        get() = battleStatus == 201 ||
                battleStatus == 301

    /**
     * Plain equality, so after reset it matches only an id of 0.
     */
    fun matchesBattleId(id: Long): Boolean = battleId == id

    /**
     * Accepts equal timestamps: with lastTimestamp 100, a value of 100 or 150 is stored and
     * returns true, while 99 returns false and leaves 100 in place. After reset, lastTimestamp is
     * 0, so any non-negative value passes.
     */
    fun advanceLastTimestamp(timestamp: Long): Boolean = if (timestamp >= lastTimestamp) {
        lastTimestamp = timestamp
        true
    } else {
        false
    }

    /**
     * Restores each listed field to its initializer value, including resultType 1 and battleStatus
     * -1.
     */
    fun reset() {
        battleId = 0L
        battleStatus = -1
        matcherAvatarUrl = ""
        matcherUid = 0
        matcherRoomId = 0
        votesName = ""
        startTimestamp = 0
        lastTimestamp = 0
        maxDifferenceValue = 0
        preCountDownTimerSecond = 0
        battleCountDownTimerSecond = 0
        frozenCountDownTimerSecond = 0
        resultType = 1
        votesAddRate = 0f
        votesAddRateType = 0
        myDeadlyStrikeStatus = 0
        matcherDeadlyStrikeStatus = 0
        myVotesCount = 0
        matcherVotesCount = 0
        myBestUser = ""
        pendingResult = false
        isFreezing = false
        punishMsgCount = 0
        myAntiCritStatus = false
        matcherAntiCritStatus = false
        matcherName = ""
    }

    /**
     * Writes both sides' ids, names, counts, timers and flags into one string.
     */
    override fun toString(): String {
        return "id:${battleId}, status:$battleStatus, " +
                "myAvatarUrl:$myAvatarUrl, myUId:$myUid, myRoomId: $myRoomId " +
                "matcherAvatarUrl:$matcherAvatarUrl, matcherUId: $matcherUid, matcherRoomId: $matcherRoomId, " +

                "votesName:$votesName, votesAddRate: $votesAddRate, votesAddRateType: $votesAddRateType, " +
                "startTimestamp: $startTimestamp, lastTimestamp: $lastTimestamp, " +

                "myVotesCount: $myVotesCount, matcherVotesCount: $matcherVotesCount, myBestUser: $myBestUser, " +

                "preCountDownTimerSecond: $preCountDownTimerSecond:, " +
                "battleCountDownTimerSecond: $battleCountDownTimerSecond, " +
                "frozenCountDownTimerSecond: $frozenCountDownTimerSecond, " +
                "resultType: $resultType, myDeadlyStrikeStatus: $myDeadlyStrikeStatus, " +
                "matcherDeadlyStrikeStatus: $matcherDeadlyStrikeStatus, maxDifferenceValue: $maxDifferenceValue" +

                "myAntiCritStatus: $myAntiCritStatus" +
                "matcherAntiCritStatus: $matcherAntiCritStatus" +
                "myName: $myName" +
                "matcherName: $matcherName"
    }
}
