package com.bilibili.bililive.videoliveplayer.ui.roomv3.socket

import android.os.Handler
import android.os.Looper
import android.arch.lifecycle.Observer
import app.player.CountFormatter6
import app.player.DanmuSocket
import app.player.LiveSocketListener
import app.player.LiveSysLimitSktEvent
import app.player.LogTagProvider
import app.player.LplBroadcastEvent
import com.bilibili.base.BiliContext
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.bililive.videoliveplayer.player.core.danmaku.minitv.RaffleEndItem
import com.bilibili.bililive.videoliveplayer.ui.live.roomv3.wishbottle.beans.NorraRiaWishBottleBroadcast
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.BannerItemEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.BlsLotteryEndEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.BlsLotteryStartEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.BossAwardEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.CmdPayloadEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.FreeGiftBubbleEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.GuardAchievementEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.MyUserCardBadgeUpdateEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.NewFansMedalEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.NewTitleEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.PkLotteryEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.ScoreCardEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.SkinMsgEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.SpecialGiftEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.StringResMessage
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.WishBottleEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.bililive.videoliveplayer.ui.roomv3.interaction.msg.EnterRoomMsg
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.beans.VoiceJoinAnchorDelUser
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.beans.VoiceJoinInfo
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.beans.VoiceJoinSwitch
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.beans.VoiceJoinUserStart
import com.bilibili.lib.account.BiliAccount
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.norraria.danmaku.beans.CommandResponse
import com.bilibili.norraria.videoliveplayer.danmaku.models.NorraRiaLPLBroadcastInfo
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBannerRedNotice
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBlsLotteryEnd
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBlsLotteryStart
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBlsLotteryWin
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaGuardAchievement
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHourRankAwards
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaLotteryBroadcast
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaLuckGiftAwardInfo
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomDanmuConfig
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomFreeGiftBubble
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomNewFansMedal
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomNewTitle
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomRealTimeMsg
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomSpecialGift
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomTips
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomUserInfoUpdate
import com.bilibili.norraria.videoliveplayer.net.beans.boss.LiveRoomBossAward
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.LiveActivityBannerItem
import com.bilibili.norraria.videoliveplayer.net.beans.LiveRoomBasicInfoChange
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomBanner
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomEssentialInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomRankInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomScoreCard
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveEntryEffect
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.LiveNotice
import com.bilibili.norraria.videoliveplayer.net.beans.livebox.BiliLiveboxStatus
import com.bilibili.norraria.videoliveplayer.net.beans.livebox.LiveGoldLotteryAward
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.LiveDanmakuLottery
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.LiveDanmakuLotteryAward
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.LiveDanmakuLotteryEnd
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaLotteryInfo
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaPKLottery
import com.bilibili.norraria.videoliveplayer.net.beans.skin.NorraRiaSkinMsg
import com.bilibili.norraria.videoliveplayer.ui.live.base.logi
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKAgainEntity
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKEndEntity
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKMatchEntity
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKMicEndEntity
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKPreEntity
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKProcessEntity
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKSettleEntity
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKStartEntity
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.BannerIdHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.BannerItemHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.BannerRedNoticeCopyHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.BannerRedNoticeHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.BasicInfoChangeHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.BlsLotteryWinEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.CloseLiveEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.DanmakuLotteryAwardHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.DanmakuLotteryEndHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.DanmakuLotteryHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.DummyEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.GoldBoxEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.GoldLotteryAwardHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.GuardLotteryHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.HourRankAwardsHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.InteractionMsgEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.LiveBoxStatusEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.LotteryInfoHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.LuckGiftAwardInfoHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.PKAgainEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.PKEndEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.PKMatchEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.PKMicEndEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.PKPreEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.PKProcessEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.PKSettleEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.PKStartEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.RoomIdEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.RoomRankEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.RoundVideoEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.StartLiveEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.SvgaAnimEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleCrit
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleEnd
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattlePre
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleProgress
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleResult
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleSpecialGift
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleStart
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleStateSwitch
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleVoteAdd
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.entity.PropItemV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.FormattedMsg
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.GuessPriceMsg
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.LatiaoMsg
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.LiveChatMessage
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.LiveComboMsg
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.SilentBroadcastMsg
import com.bilibili.okretro.ApiCallback
import org.json.JSONObject
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku

/**
 * The room's danmaku connection: once the room is known it asks for the room's danmaku servers,
 * connects a DanmuSocket to them in turn, and hands each command that the socket's handlers read
 * to the room as an event. The handlers run on the socket's thread: what the player and the gift
 * stream read from the serialized subject goes there at once, the rest is posted on the main
 * thread's subject.
 */
class LiveRoomSocketViewModel(roomData: LiveRoomData) : LiveRoomBaseViewModel(roomData), LogTagProvider {

    /** The room's popularity, as the player shows it. */
    val onlineText = SafeMutableLiveData<String>("LiveRoomSocketViewModel_onlineText")

    private val mainHandler = Handler(Looper.getMainLooper())
    private val socket = DanmuSocket("room")
    private var danmuConfig: NorraRiaRoomDanmuConfig? = null
    private var serverIndex = 0
    private var connectedRoomId = 0L

    private val roomInitObserver = Observer<NorraRiaRoomEssentialInfo> { info ->
        if (info != null && info.roomId != connectedRoomId) {
            connectedRoomId = info.roomId
            loadDanmuConfig(info.roomId)
        }
    }

    init {
        socket.setListener(SocketListener())
        socket.registerHandler(LiveDanmuHandler(DanmuEvents()))
        socket.registerHandler(LiveMessageHandler(MessageEvents()))
        socket.registerHandler(LiveNoticeHandler(NoticeEvents()))
        socket.registerHandler(LiveRevenueHandler(RevenueEvents()))
        socket.registerHandler(LiveSystemHandler(SystemEvents()))
        socket.registerHandler(LivePkMessageHandler(PkEvents()))
        socket.registerHandler(BattleHandler(BattleEvents()))
        socket.registerHandler(VoiceJoinMessageHandler(VoiceJoinEvents()))
        roomData.roomInitInfo.observeForever(roomInitObserver)
    }

    override fun getLogTag() = "LiveRoomSocketViewModel"

    private fun loadDanmuConfig(roomId: Long) {
        LiveApiClient.getInstance().getRoomDanmuConfig(roomId, object : ApiCallback<NorraRiaRoomDanmuConfig>() {
            override fun onSuccess(config: NorraRiaRoomDanmuConfig?) {
                danmuConfig = config
                serverIndex = 0
                connectNextServer()
            }

            override fun onError(t: Throwable) {
                logi { "danmu config failed: ${t.message}" }
                if (connectedRoomId == roomId) connectedRoomId = 0L
            }
        })
    }

    /** Tries the room's servers in their order; after the last one it stops. */
    private fun connectNextServer() {
        val config = danmuConfig ?: return
        val servers = config.mServerList
        val host: String
        val port: Int
        if (servers != null && serverIndex < servers.size) {
            host = servers[serverIndex].mHost
            port = servers[serverIndex].mPort
        } else if (serverIndex == (servers?.size ?: 0) && !config.mHost.isNullOrEmpty()) {
            host = config.mHost
            port = config.mPort
        } else {
            return
        }
        serverIndex++
        val uid = BiliAccount.get(BiliContext.application()).mid
        socket.connect(connectedRoomId, uid, host, port, config.token ?: "")
    }

    private fun post(event: Any) {
        mainHandler.post { roomData.mainRxData.setValue(event) }
    }

    private fun postBackground(event: Any) {
        roomData.serializedRxData.setValue(event)
    }

    override fun onCleared() {
        roomData.roomInitInfo.removeObserver(roomInitObserver)
        mainHandler.removeCallbacksAndMessages(null)
        socket.release()
        super.onCleared()
    }

    private inner class SocketListener : LiveSocketListener {
        override fun onConnected() = logi { "connected to room $connectedRoomId" }

        override fun onDisconnected() = logi { "disconnected" }

        override fun onError(code: Int, msg: String?) {
            mainHandler.post { connectNextServer() }
        }

        override fun onErrorCode(code: Int) {
            mainHandler.post { connectNextServer() }
        }

        override fun onCommand(response: CommandResponse?) {}

        override fun onPopularityChanged(count: Long) {
            mainHandler.post { onlineText.setValue(CountFormatter6.formatCount(count)) }
        }

        override fun onCountChanged(count: Long) {}

        override fun onReceiveCloseEvent(roomId: Long) = postBackground(CloseLiveEvent(roomId, 0))

        override fun onReceiveSysLimitEvent(liveSysLimitSktEvent: LiveSysLimitSktEvent) {
            mainHandler.postDelayed({ roomData.mainRxData.setValue(DummyEvent()) }, liveSysLimitSktEvent.delayTime)
        }
    }

    private inner class DanmuEvents : LiveDanmuHandler.DanmuListener {
        override fun onDanmu(danmaku: Danmaku, extra: LiveChatMessage?, isLotteryDanmu: Boolean, ints: IntArray?) {
            if (isLotteryDanmu && roomData.shieldLotteryDanmu.value) return
            postBackground(danmaku)
            extra?.let { post(InteractionMsgEvent(it)) }
        }

        override fun onRoomBlock(message: SilentBroadcastMsg) = post(message)

        override fun onUserToast(message: FormattedMsg) = post(message)

        override fun onAdminEntrance(message: GuessPriceMsg) = post(message)
    }

    private inner class MessageEvents : LiveMessageHandler.LiveMessageListener {
        override fun onLolActivity(info: NorraRiaLPLBroadcastInfo) = post(LplBroadcastEvent(info))
        override fun onRank(info: NorraRiaRoomRankInfo) = post(RoomRankEvent(info))
        override fun onWinActivity(status: BiliLiveboxStatus) = post(LiveBoxStatusEvent(status))
        override fun onNewTitle(title: NorraRiaRoomNewTitle) = post(NewTitleEvent(title))
        override fun onFansMedal(medal: NorraRiaRoomNewFansMedal) = post(NewFansMedalEvent(medal))
        override fun onScoreCard(card: NorraRiaRoomScoreCard) = post(ScoreCardEvent(card))
        override fun onUserInfoUpdate(update: NorraRiaRoomUserInfoUpdate) = post(update)
        override fun onBoxStart(status: BiliLiveboxStatus) = post(GoldBoxEvent(status))
        override fun onSkinMsg(msg: NorraRiaSkinMsg) = post(SkinMsgEvent(msg))
        override fun onActivityBanner(item: LiveActivityBannerItem) = post(BannerItemHolder(item))
        override fun onBannerClosed(id: Long) = post(BannerIdHolder(id))
        override fun onBannerRedNotice(notice: NorraRiaBannerRedNotice) = post(BannerRedNoticeHolder(notice))
        override fun onBannerRedNoticeClose(notice: NorraRiaBannerRedNotice) = post(BannerRedNoticeCopyHolder(notice))
        override fun onFreeGiftBubble(bubble: NorraRiaRoomFreeGiftBubble) = post(FreeGiftBubbleEvent(bubble))
        override fun onReceiveGoldLotteryWinEvent(award: LiveGoldLotteryAward) = post(GoldLotteryAwardHolder(award))
        override fun onReceiveBossInfoEvent(rawJson: JSONObject) = post(CmdPayloadEvent(rawJson.optString("cmd"), rawJson.toString()))
        override fun onReceiveBossAwardEvent(award: LiveRoomBossAward) = post(BossAwardEvent(award))
        override fun onReceiveBossCommonEvent(cmd: String, payLoad: String) = post(CmdPayloadEvent(cmd, payLoad))
        override fun onGuardAchievement(achievement: NorraRiaGuardAchievement) = post(GuardAchievementEvent(achievement))
    }

    private inner class NoticeEvents : LiveNoticeHandler.LiveNoticeListener {
        override fun onWelcome(message: EnterRoomMsg) = post(message)
        override fun onNotice(message: LiveNotice) = post(message)
        override fun onEntryEffect(effect: BiliLiveEntryEffect) = post(effect)
        override fun onRoomTips(tip: NorraRiaRoomTips) = post(tip)
        override fun onRedAlarm() = post(MyUserCardBadgeUpdateEvent())
    }

    private inner class RevenueEvents : LiveRevenueHandler.RevenueListener {
        override fun onSendGift(msg: LatiaoMsg?, prop: PropItemV3?) {
            msg?.let { postBackground(it) }
            prop?.let { postBackground(SvgaAnimEvent(it)) }
        }

        override fun onComboSend(combo: LiveComboMsg?) {
            combo?.let { post(it) }
        }

        override fun onLotteryInfo(lottery: NorraRiaLotteryInfo.Lottery) = post(LotteryInfoHolder(lottery))
        override fun onRaffleEnd(item: RaffleEndItem) = post(item)
        override fun onSpecialGift(gift: NorraRiaRoomSpecialGift) = post(SpecialGiftEvent(gift))
        override fun onWishBottle(broadcast: NorraRiaWishBottleBroadcast) = post(WishBottleEvent(broadcast))
        override fun onLotteryBroadcast(broadcast: NorraRiaLotteryBroadcast) = post(GuardLotteryHolder(broadcast))
        override fun onBlsLotteryStart(start: NorraRiaBlsLotteryStart) = post(BlsLotteryStartEvent(start))
        override fun onBlsLotteryWin(win: NorraRiaBlsLotteryWin) = post(BlsLotteryWinEvent(win))
        override fun onBlsLotteryEnd(end: NorraRiaBlsLotteryEnd) = post(BlsLotteryEndEvent(end))
        override fun onHourRankAwards(awards: NorraRiaHourRankAwards) = post(HourRankAwardsHolder(awards))
        override fun onLuckGiftAward(info: NorraRiaLuckGiftAwardInfo) = post(LuckGiftAwardInfoHolder(info))
        override fun onDanmakuLottery(lottery: LiveDanmakuLottery) = post(DanmakuLotteryHolder(lottery))
        override fun onDanmakuLotteryAward(award: LiveDanmakuLotteryAward) = post(DanmakuLotteryAwardHolder(award))
        override fun onDanmakuLotteryEnd(end: LiveDanmakuLotteryEnd) = post(DanmakuLotteryEndHolder(end))
        override fun onPkLottery(lottery: NorraRiaPKLottery) = post(PkLotteryEvent(lottery))
        override fun onRoomBanner(banner: NorraRiaRoomBanner.BannerItem) = post(BannerItemEvent(banner))
    }

    private inner class SystemEvents : LiveSystemHandler.SystemListener {
        /** ROOM_LIMIT: the room is checked again after the delay. */
        override fun onDelay(maxDelay: Long) {
            mainHandler.postDelayed({ roomData.mainRxData.setValue(DummyEvent()) }, maxDelay)
        }

        override fun onScatterDelay(roomId: Long, delay: Int) = postBackground(CloseLiveEvent(roomId, delay))
        override fun onRoundDelay(roundId: Long, delay: Int) = postBackground(RoundVideoEvent(roundId, delay))
        override fun onLiveDelay(roomId: Long, delay: JSONObject?) = postBackground(StartLiveEvent(roomId, delay))

        /** ROOM_REFRESH: the room's info is loaded again after the delay. */
        override fun onRefreshDelay(roomId: Long, delay: Long) {
            mainHandler.postDelayed({ roomData.mainRxData.setValue(RoomIdEvent(roomId)) }, delay)
        }

        override fun onWarning(message: String) = post(StringResMessage(0, message))
        override fun onCutOff(message: String) = post(StringResMessage(0, message))
        override fun onRealTimeMessage(msg: NorraRiaRoomRealTimeMsg) = post(msg)
        override fun onRoomInfoChange(change: LiveRoomBasicInfoChange) = post(BasicInfoChangeHolder(change))
    }

    private inner class PkEvents : LivePkMessageHandler.LivePkMessageListener {
        override fun onPkStart(pkId: Long, pkStatus: Int, entity: PKStartEntity) = postBackground(PKStartEvent(pkId, pkStatus, entity))
        override fun onPkPre(pkId: Long, pkStatus: Int, entity: PKPreEntity) = postBackground(PKPreEvent(pkId, pkStatus, entity))
        override fun onPkEnd(pkId: Long, pkStatus: Int, entity: PKEndEntity) = postBackground(PKEndEvent(pkId, pkStatus, entity))
        override fun onPkAgain(pkId: Long, pkStatus: Int, entity: PKAgainEntity) = postBackground(PKAgainEvent(pkId, pkStatus, entity))
        override fun onPkSettle(pkId: Long, pkStatus: Int, entity: PKSettleEntity) = postBackground(PKSettleEvent(pkId, pkStatus, entity))
        override fun onPkProcess(pkId: Long, pkStatus: Int, entity: PKProcessEntity) = postBackground(PKProcessEvent(pkId, pkStatus, entity))
        override fun onPkMatch(pkId: Long, pkStatus: Int, entity: PKMatchEntity) = postBackground(PKMatchEvent(pkId, pkStatus, entity))
        override fun onPkMicEnd(pkId: Long, pkStatus: Int, entity: PKMicEndEntity) = postBackground(PKMicEndEvent(pkId, pkStatus, entity))
    }

    private inner class BattleEvents : BattleHandler.BattleListener {
        override fun onPre(preMessage: BattlePre) = post(preMessage)
        override fun onStart(startBattle: BattleStart) = post(startBattle)
        override fun onProgress(pkProgress: BattleProgress) = post(pkProgress)
        override fun onSpecialGift(battleSpecialGift: BattleSpecialGift) = post(battleSpecialGift)
        override fun onStateSwitch(battleStateSwitch: BattleStateSwitch) = post(battleStateSwitch)
        override fun onResult(battleResult: BattleResult) = post(battleResult)
        override fun onEnd(battleEnd: BattleEnd) = post(battleEnd)
        override fun onVoteAdd(battleVoteAdd: BattleVoteAdd) = post(battleVoteAdd)
        override fun onCrit(battleCrit: BattleCrit) = post(battleCrit)
    }

    private inner class VoiceJoinEvents : VoiceJoinMessageHandler.VoiceJoinListener {
        override fun onUserStart(userStart: VoiceJoinUserStart) = post(userStart)
        override fun onJoinInfo(joinInfo: VoiceJoinInfo) = post(joinInfo)
        override fun onJoinSwitch(joinSwitch: VoiceJoinSwitch) = post(joinSwitch)
        override fun onAnchorDelUser(anchorDelUser: VoiceJoinAnchorDelUser) = post(anchorDelUser)
    }
}
