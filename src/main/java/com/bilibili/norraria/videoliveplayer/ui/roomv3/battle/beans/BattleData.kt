package com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans

/**
 * One PK battle as the room's battle states keep it: its id, status and timers (seconds), this
 * room's side (my*) and the rival's (matcher*). reset() clears the battle but keeps this room and
 * viewer (myRoomId, myUid).
 */
class BattleData {
    var battleId: Long = -1
    var battleStatus: Int = 0
    var startTimestamp: Long = 0
    var lastTimestamp: Long = 0
    var timestamp: Long = 0
    var maxDifferenceValue: Long = 0
    var votesName: String = ""
    var votesAddRate: Float = 0f
    var votesAddRateType: Int = 0
    var preCountDownTimerSecond: Int = 0
    var battleCountDownTimerSecond: Int = 0
    var frozenCountDownTimerSecond: Int = 0
    var myUid: Long = 0
    var myRoomId: Long = 0
    var myAvatarUrl: String = ""
    var myName: String = ""
    var myVotesCount: Long = 0
    var myDeadlyStrikeStatus: Int = 0
    var myBestUser: String = ""
    var isMyAntiCritStatus: Boolean = false
    var matcherUid: Long = 0
    var matcherRoomId: Long = 0
    var matcherAvatarUrl: String = ""
    var matcherName: String = ""
    var matcherVotesCount: Long = 0
    var matcherDeadlyStrikeStatus: Int = 0
    var isMatcherAntiCritStatus: Boolean = false
    var leftAnchorId: Long = 0
    var rightAnchorId: Long = 0
    var punishMsgCount: Int = 0
    var isFreezing: Boolean = false
    /** How the battle ended for this room (the winner type of its side). */
    var resultType: Int = 1

    /** Whether the message is of this battle. */
    fun matchesBattleId(id: Long) = id == battleId

    /** Takes the message's time unless it is older than the last one taken (a stale message). */
    fun advanceLastTimestamp(time: Long): Boolean {
        if (time < lastTimestamp) return false
        lastTimestamp = time
        return true
    }

    fun reset() {
        battleId = -1; battleStatus = 0; startTimestamp = 0; lastTimestamp = 0; timestamp = 0
        maxDifferenceValue = 0; votesName = ""; votesAddRate = 0f; votesAddRateType = 0
        preCountDownTimerSecond = 0; battleCountDownTimerSecond = 0; frozenCountDownTimerSecond = 0
        myAvatarUrl = ""; myName = ""; myVotesCount = 0; myDeadlyStrikeStatus = 0; myBestUser = ""
        isMyAntiCritStatus = false
        matcherUid = 0; matcherRoomId = 0; matcherAvatarUrl = ""; matcherName = ""; matcherVotesCount = 0
        matcherDeadlyStrikeStatus = 0; isMatcherAntiCritStatus = false
        leftAnchorId = 0; rightAnchorId = 0; punishMsgCount = 0; isFreezing = false; resultType = 1
    }

    override fun toString() = "BattleData(battleId=$battleId, status=$battleStatus, myRoomId=$myRoomId, " +
            "matcherRoomId=$matcherRoomId, votes=$myVotesCount:$matcherVotesCount)"
}
