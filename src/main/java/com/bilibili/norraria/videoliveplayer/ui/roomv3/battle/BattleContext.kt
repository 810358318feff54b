/*
 * Routes live battle messages to whichever of seven preallocated state objects is current, so the
 * same message can be handled differently in each battle phase. The current state is chosen either
 * by a string key or by a numeric type code. Every assignment through the private setter hands
 * that state a back-reference to this context. Each dispatch method forwards its payload unchanged
 * to the current state, so a switch has to happen before the messages meant for the new phase
 * arrive. The shared battleData is seeded with the room and user ids at construction, and reset
 * returns the context to the none state.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.battle

import app.player.AbnormalBattleState
import app.player.DeadlyStrikeState as BattleDeadlyStrikeState
import app.player.BattleEndState
import app.player.BattleNoneState
import app.player.BattleNormalState
import app.player.BattlePreState
import app.player.BattleSettleState
import app.player.BattleState
import com.alibaba.fastjson.JSONObject
import com.bilibili.norraria.pkwidget.view.terminatetask.bean.BattleTerminateWin
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBattleInfo
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleCrit
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleState as BattleData
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleEnd
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattlePre
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleProgress
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleResult
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleSpecialGift
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleStart
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleStateSwitch
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleVoteAdd

/**
 * 持有当前的BattleState和所有具体的状态类，收到对战消息时直接分发给当前状态，不同的状态有不同的处理逻辑
 */
class BattleContext(val listener: BattleListener, uid: Long, roomId: Long) : LogTagProvider {

    /**
     * Keys accepted by switchStateByKey; any other string selects the none state.
     */
    companion object {
        const val NONE_STATE = "state_key_none"
        const val PRE_STATE = "state_key_pre"
        const val NORMAL_STATE = "state_key_normal"
        const val DEADLY_STRIKE_STATE = "state_key_deadlystrike"
        const val END_STATE = "state_key_end"
        const val SETTLE_STATE = "state_key_settle"
        const val ABNORMAL_STATE = "state_key_abnormal"
    }

    override fun getLogTag(): String = "BattleContext"

    /**
     * Only this module may set it, and reset clears it to false.
     */
    var isActive: Boolean = false
        internal set

    /**
     * Each state is created once and reused, so switching back to a phase gets the same object
     * until reset clears it.
     */
    private val noneState: BattleNoneState = BattleNoneState()
    private val preState: BattlePreState = BattlePreState()
    private val normalState: BattleNormalState = BattleNormalState()
    private val deadlyStrikeState: BattleDeadlyStrikeState = BattleDeadlyStrikeState()
    private val endState: BattleEndState = BattleEndState()
    private val settleState: BattleSettleState = BattleSettleState()
    private val abnormalState: AbnormalBattleState = AbnormalBattleState()

    /**
     * Shared battle data. init stores the room and user ids, and reset leaves this object and
     * those ids in place.
     */
    val battleData = BattleData()

    var currentState: BattleState = noneState
        /**
         * Every switch goes through this setter, which gives the new state its battleController
         * back-reference.
         */
        private set(value) {
            field = value
            field.battleController = this
        }

    init {
        // A property initializer bypasses the custom setter, so the initial none state needs the
        // back-reference set by hand.
        currentState.battleController = this
        battleData.myRoomId = roomId
        battleData.myUid = uid
    }

    /**
     * 根据key切换当前的状态
     */
    fun switchStateByKey(key: String){
        // Unknown keys fall back to noneState, unlike switchStateByType, which falls back to
        // abnormalState.
        currentState = when (key) {
            END_STATE -> endState
            SETTLE_STATE -> settleState
            PRE_STATE -> preState
            NORMAL_STATE -> normalState
            DEADLY_STRIKE_STATE -> deadlyStrikeState
            NONE_STATE -> noneState
            ABNORMAL_STATE -> abnormalState
            else -> {
                noneState
            }
        }
    }

    /**
     * 根据type切换当前的状态
     */
    fun switchStateByType(type: Int){
        // Example: 401 and 501 both enter endState, while 0 or 601 enters abnormalState; no type
        // code reaches noneState or settleState.
        currentState = when(type){
            101 -> preState
            201 -> normalState
            301 -> deadlyStrikeState
            401, 501 -> endState
            else -> abnormalState
        }
    }

    /**
     * Forwards unchanged to whatever state is current at call time; the other dispatch methods
     * follow the same pattern.
     */
    fun dispatchPre(pre: BattlePre, contributionRankRequestCode: Long, anchorFace: String, anchorName: String) {
        currentState.onBattlePre(pre, contributionRankRequestCode, anchorFace, anchorName)
    }

    fun dispatchStart(data: BattleStart) {
        currentState.onBattleStart(data)
    }

    fun dispatchProgress(progress: BattleProgress) {
        currentState.onBattleProgress(progress)
    }

    fun dispatchStateSwitch(mode: BattleStateSwitch) {
        currentState.onBattleStateSwitch(mode)
    }

    fun dispatchSpecialGift(gift: BattleSpecialGift) {
        currentState.onBattleSpecialGift(gift)
    }

    fun dispatchEnd(data: BattleEnd) {
        currentState.onBattleEnd(data)
    }

    fun dispatchResult(data: BattleResult) {
        currentState.onBattleResult(data)
    }

    fun dispatchJson(data: JSONObject){
        currentState.onJsonMessage(data)
    }

    fun dispatchBattleInfo(data: NorraRiaBattleInfo){
        currentState.onBattleInfo(data)
    }

    fun dispatchVoteAdd(data: BattleVoteAdd){
        currentState.onBattleVoteAdd(data)
    }

    fun dispatchCrit(data: BattleCrit){
        currentState.onBattleCrit(data)
    }

    /**
     * 重置BattleContext至初始状态
     */
    fun reset() {
        // Each state is cleared by its own method first; the setter then reattaches the context to
        // noneState.
        noneState.onEnter()
        preState.release()
        normalState.reset()
        deadlyStrikeState.resetBattleStarted()
        endState.reset()
        settleState.reset()
        currentState = noneState
        isActive = false
    }

    /**
     * Callbacks toward the UI. This class only keeps the listener public and never calls it
     * itself.
     */
    interface BattleListener {
        /** 收到倒计时结束或对战未开启消息，需要隐藏且销毁View与数据 */
        fun onBattleCancelled()

        /** 收到对方主动终止消息，需弹出浮层  */
        fun onTerminateWin(terminateWin: BattleTerminateWin)

        /** 收到错误消息需弹Toast  */
        fun onErrorMessage(message: String)

        /** pk信息改变，给livePlayer 播放器切换主题窗口  */
        fun onBattleInfoChanged(battleData: BattleData?)

        /** 收到结果消息  */
        fun onResultMessage(isWin: Boolean, connIcon: String)

        /** @param state 0: pk结束， 1:pk开始  */
        fun onStateChanged(isPking: Boolean, state: Int)

        /** 收到多人赛投票数据  */
        fun onVoteStatusChanged(voteAdd: Boolean, voteId: Int, status: Int)

        /** 收到回合消息  */
        fun onRoundChanged(round: Int)

        /** 收到礼物消息  */
        fun onGiftReceived(caseType: Int, giftName: String, scoreNum: Float)

        /** 血量更新消息  */
        fun onScoreUpdated(scoreLeft: Int, scoreRight: Int)

        /** 战斗时间更新消息  */
        fun onTimerUpdated(battleType: Int, remainSec: Int, totalSec: Long, remainingTimeUnit: Long)

        /** 收到开始倒计时消息  */
        fun onPreStarted(uid1: Long, uid2: Long, battleRule: String)

        /** 显示toast消息  */
        fun onToastShown(isAnchor: Boolean, content: String)

        /** 接受惩罚状态改变  */
        fun onPunishChanged(status: Int)

        /** 主播状态消息  */
        fun onBattleShow()

        /** 主播状态消息  */
        fun onBattleHide()

        fun onBattleDismiss()
    }


}
