/*
 * Acts as a fallback battle state that accepts no battle message: every overridden callback, from
 * pre and start through result, info, vote and crit, drops its payload and calls
 * destroyViewAndReset. That helper logs at info level under the state's tag. It then tells the
 * controller's listener that the battle was cancelled, and then resets the controller.
 */
package app.player

import com.alibaba.fastjson.JSONObject
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBattleInfo
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleCrit
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleEnd
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattlePre
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleProgress
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleResult
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleSpecialGift
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleStart
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleStateSwitch
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleVoteAdd
import tv.danmaku.android.log.BLog

class AbnormalBattleState : BattleState() {

    override fun getLogTag(): String {
        return "BattleAbnormalState"
    }

    /**
     * The parameters are ignored, so any message, even one that could begin a battle, ends in the
     * same cancel-and-reset path.
     */
    override fun onBattlePre(pre: BattlePre, anchorId: Long, anchorFace: String, anchorName: String) {
        destroyViewAndReset()
    }

    override fun onBattleStart(data: BattleStart) {
        destroyViewAndReset()
    }

    override fun onBattleProgress(progress: BattleProgress) {
        destroyViewAndReset()
    }

    override fun onBattleStateSwitch(mode: BattleStateSwitch) {
        destroyViewAndReset()
    }

    override fun onBattleSpecialGift(gift: BattleSpecialGift) {
        destroyViewAndReset()
    }

    override fun onBattleEnd(data: BattleEnd) {
        destroyViewAndReset()
    }

    override fun onBattleResult(data: BattleResult) {
        destroyViewAndReset()
    }

    override fun onJsonMessage(data: JSONObject) {
        destroyViewAndReset()
    }

    override fun onBattleInfo(data: NorraRiaBattleInfo) {
        destroyViewAndReset()
    }

    override fun onBattleVoteAdd(data: BattleVoteAdd) {
        destroyViewAndReset()
    }

    override fun onBattleCrit(data: BattleCrit) {
        destroyViewAndReset()
    }

    /**
     * Cancellation is reported before reset is called; the ?. chain skips each step when
     * battleController or its listener is null.
     */
    private fun destroyViewAndReset() {
        if (LiveLog.isLevelEnabled(3)) {
            val message = try {
                "received abnormal state, destroy view and reset state"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(getLogTag(), message ?: "")
        }
        battleController?.listener?.onBattleCancelled()
        battleController?.reset()
    }
}
