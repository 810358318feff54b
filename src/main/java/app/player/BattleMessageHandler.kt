/*
 * Keeps a battle between two rooms up to date from push messages and from a battle-info snapshot,
 * seen from the local room's side. Each incoming payload labels the two rooms "init" and
 * "matcher". Most handlers compare battleData.myRoomId with a room id to decide which side is the
 * local one, then write vote counts, deadly-strike statuses, anti-crit flags or the countdown into
 * the shared battleController.battleData. They then notify battleController.listener. When the
 * controller or its data is missing, the state is not written, and the handlers that need
 * battleData return before notifying the listener.
 */
package app.player

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBattleInfo
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleCrit
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleProgress
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleSpecialGift

abstract class BattleGiftState : BattleState() {

    protected fun onBattleProgress2(progress: BattleProgress) {
        LiveLog.logDebug(getLogTag()) { "start update progress info" }


        // With no controller or battle data, nothing is updated and onPreStarted is not sent.
        val battleData = battleController?.battleData ?: return

        // A missing initInfo or roomId falls back to 0L. Example: myRoomId 100 and initInfo.roomId
        // 200 give false, so myInfo becomes matcherInfo.
        val initLeft = battleData.myRoomId == (progress.data?.initInfo?.roomId ?: 0L)


        val myInfo = if (initLeft) progress.data?.initInfo else progress.data?.matcherInfo
        val matchInfo = if (initLeft) progress.data?.matcherInfo else progress.data?.initInfo


        // Missing side info resets the counts to 0 and the best user to an empty string; the
        // earlier values are not kept.
        battleData.myVotesCount = myInfo?.voteCount ?: 0
        battleData.matcherVotesCount = matchInfo?.voteCount ?: 0
        battleData.myBestUser = myInfo?.bestUName ?: ""


        LiveLog.logInfo(getLogTag()) { "handled update progress from msg, myVotesCount is ${battleData.myVotesCount}, matcherVotesCount is ${battleData.matcherVotesCount}, myBestUser is ${battleData.myBestUser}" }

        battleController?.listener?.onPreStarted(
            battleData.myVotesCount,
            battleData.matcherVotesCount,
            battleData.myBestUser
        )
    }

    protected fun onSpecialGift(gift: BattleSpecialGift){
        if(null == gift.data) return

        // The immunity check runs first, so a gift that passes both checks is handled only as an
        // immunity gift.
        if(gift.data?.isImmuGift() == true) {
            handleImmuneGift(gift.data!!)
        }else if(gift.data?.isAntiCritGift() == true) {
            handleAntiCritGift(gift.data!!)
        }

    }

    private fun handleImmuneGift(gift: BattleSpecialGift.SpecialGift) {
        //判断自己,还是对手
        val isSelf = (battleController?.battleData?.myRoomId ?: 0L) == gift.roomId

        LiveLog.logInfo(getLogTag()) { "handled special gift, isSelf -> $isSelf, hint msg -> ${gift.giftMsg}" }

        // This is sent before the battleData check, so the message still reaches the listener when
        // the controller exists but has no battle data.
        battleController?.listener?.onResultMessage(isSelf, gift.giftMsg)
        val battleData = battleController?.battleData ?: return

        //收到免死礼物，更新对应一方的绝杀状态
        if (isSelf) {
            // The status is written only to the side whose room matched; the other side keeps its
            // value.
            battleData.myDeadlyStrikeStatus = 2
        } else {
            battleData.matcherDeadlyStrikeStatus = 2
        }
        LiveLog.logInfo(getLogTag()) { "set battle user status from msg, myDeadlyStrikeStatus -> ${battleData.myDeadlyStrikeStatus}, matcherDeadlyStrikeState -> ${battleData.matcherDeadlyStrikeStatus}" }
        battleController?.listener?.onScoreUpdated(
            battleData.myDeadlyStrikeStatus,
            battleData.matcherDeadlyStrikeStatus
        )
    }

    private fun handleAntiCritGift(gift: BattleSpecialGift.SpecialGift) {
        //判断自己,还是对手
        val isSelf = (battleController?.battleData?.myRoomId ?: 0L) == gift.roomId

        LiveLog.logInfo(getLogTag()) { "handled anti crit gift, isSelf -> $isSelf " }

        // Only the local flag is set here; matcherAntiCritStatus is left untouched, unlike
        // onBattleInfo2, which sets both flags.
        if (isSelf) {
            battleController?.battleData?.myAntiCritStatus = true
        }
        // The toast is sent before the result message, and both go out for either side.
        battleController?.listener?.onToastShown(isSelf, gift.resistCirtNum)
        battleController?.listener?.onResultMessage(isSelf, gift.giftMsg)
    }


    /**
     * Treats the snapshot as complete: both deadly-strike statuses, both anti-crit flags and the
     * vote data are overwritten, with 0, false or an empty string when a side is missing.
     */
    protected fun onBattleInfo2(info: NorraRiaBattleInfo) {
        val battleData = battleController?.battleData ?: return

        LiveLog.logDebug(getLogTag()) { "my roomId: ${battleData.myRoomId}, init roomId: ${info.initInfo?.roomId}" + "match roomId: ${info.matchInfo?.roomId}" }

        val mayInitLeft = battleData.myRoomId == (info.initInfo?.roomId ?: 0L)

        val mayMyInfo = if (mayInitLeft) info.initInfo else info.matchInfo
        val mayMatchInfo = if (mayInitLeft) info.matchInfo else info.initInfo


        battleData.myDeadlyStrikeStatus = mayMyInfo?.finalHitStatus ?: 0
        battleData.matcherDeadlyStrikeStatus = mayMatchInfo?.finalHitStatus ?: 0
        LiveLog.logInfo(getLogTag()) { "set battle user status from interface, myDeadlyStrikeStatus -> ${battleData.myDeadlyStrikeStatus}, matcherDeadlyStrikeState -> ${battleData.matcherDeadlyStrikeStatus}" }

        battleController?.listener?.onScoreUpdated(
            battleData.myDeadlyStrikeStatus, battleData.matcherDeadlyStrikeStatus
        )

        battleData.myAntiCritStatus = mayMyInfo?.isAntiCrit() ?: false
        // A toast is shown only for a side whose anti-crit flag is true; its crit number falls
        // back to an empty string.
        if (battleData.myAntiCritStatus) {
            battleController?.listener?.onToastShown(true, mayMyInfo?.critNum ?: "")
        }

        battleData.matcherAntiCritStatus = mayMatchInfo?.isAntiCrit() ?: false
        if (battleData.matcherAntiCritStatus) {
            battleController?.listener?.onToastShown(false, mayMatchInfo?.critNum ?: "")
        }

        battleData.myVotesCount = mayMyInfo?.votesCount ?: 0
        battleData.matcherVotesCount = mayMatchInfo?.votesCount ?: 0
        battleData.myBestUser = mayMyInfo?.bestUName ?: ""


        LiveLog.logInfo(getLogTag()) { "handled update progress from interface, myVotesCount is ${battleData.myVotesCount}, matcherVotesCount is ${battleData.matcherVotesCount}, myBestUser is ${battleData.myBestUser}" }

        battleController?.listener?.onPreStarted(
            battleData.myVotesCount,
            battleData.matcherVotesCount,
            battleData.myBestUser
        )
    }

    /**
     * 更新状态 and 倒计时
     */
    protected fun updateBattleStatus(info: NorraRiaBattleInfo) {

        val currBattleCountDown = info.getBattleCountDownTime()
        // The countdown is stored only when the controller and battle data exist, but the listener
        // below receives it either way.
        battleController?.battleData?.battleCountDownTimerSecond = currBattleCountDown

        val canVote: Boolean =
            if (info.battleStatus == 301) {
                //是否可以投票
                val myInfo =
                    if (battleController?.battleData?.myRoomId == info.initInfo?.roomId) info.initInfo else info.matchInfo
                // Voting is allowed only in status 301 and only when the local side's
                // finalHitStatus equals 1.
                myInfo?.finalHitStatus == 1

            } else {
                //现阶段不能投票
                false
            }


        battleController?.listener?.onVoteStatusChanged(
            canVote,
            info.battleStatus,
            currBattleCountDown
        )
    }

    protected fun onCrit(crit: BattleCrit) {

        //到自己，还是到对端
        val isSelf = (battleController?.battleData?.myRoomId ?: 0L) == (crit.crit?.acceptCritRoomId ?: 0L)
        val currentCritNum = crit.crit?.critNum ?: 0

        LiveLog.logInfo(getLogTag()) { "handled crit gift, isSelf -> $isSelf, crit num -> ${crit.crit?.critNum}" }
        battleController?.listener?.onStateChanged(isSelf, currentCritNum)
    }
}
