/*
 * Decodes revenue-related live-room socket messages (gifts, combos, lotteries, raffles, rank
 * awards, banners) and forwards each decoded bean to a single RevenueListener. onMessageReceived
 * matches the command string and hands the raw message to one private handler. Most handlers take
 * the "data" object, turn it back into text and bind it to a bean with fastjson, then call the
 * matching listener method only when the bean is non-null. Any Exception along that path,
 * including org.json failures on a missing key, is caught and logged in onMessageReceived, which
 * returns true for every command.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.socket

import app.player.Command
import app.player.DanmuListener as CommandHandler
import app.player.LiveLog
import com.alibaba.fastjson.JSON
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBlsLotteryEnd
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBlsLotteryStart
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBlsLotteryWin
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHourRankAwards
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaLotteryBroadcast
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaLuckGiftAwardInfo
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomSpecialGift
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomBanner
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaLotteryInfo
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaPKLottery
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.LiveDanmakuLottery
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.LiveDanmakuLotteryAward
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.LiveDanmakuLotteryEnd
import com.bilibili.bililive.videoliveplayer.player.core.danmaku.minitv.RaffleEndItem
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.bililive.videoliveplayer.ui.live.roomv3.wishbottle.beans.NorraRiaWishBottleBroadcast
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.entity.PropItemV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.LatiaoMsg
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.LiveComboMsg
import org.json.JSONObject

/**
 * Lists the command strings this handler declares; a listed command with no branch in the when
 * below falls into the empty else and is dropped.
 */
@Command(value = ["TV_START", "TV_END", "RAFFLE_START", "RAFFLE_END", "SPECIAL_GIFT", "WISH_BOTTLE", "GUARD_LOTTERY_START", "SEND_GIFT", "COMBO_SEND", "HOUR_RANK_AWARDS", "BOX_LOTTERY_START", "BOX_LOTTERY_WIN",
    "BOX_LOTTERY_END", "ROOM_BOX_USER", "PK_LOTTERY_START", "WEEK_STAR_CLOCK", "PK_LOTTERY_START", "DANMU_LOTTERY_START", "DANMU_LOTTERY_AWARD", "DANMU_LOTTERY_END"])
class LiveRevenueHandler(private val listener: RevenueListener) : CommandHandler(), LogTagProvider {

    /**
     * Same tag as LiveSystemHandler, so both handlers' log lines share one tag.
     */
    override val logTag get() = "live_socket"

    /**
     * Receives one call per decoded message; only onSendGift and onComboSend accept null
     * arguments.
     */
    interface RevenueListener {
        fun onSendGift(msg: LatiaoMsg?, prop: PropItemV3?)
        fun onComboSend(combo: LiveComboMsg?)
        fun onLotteryInfo(lottery: NorraRiaLotteryInfo.Lottery)
        fun onRaffleEnd(item: RaffleEndItem)
        fun onSpecialGift(gift: NorraRiaRoomSpecialGift)
        fun onWishBottle(broadcast: NorraRiaWishBottleBroadcast)
        fun onLotteryBroadcast(broadcast: NorraRiaLotteryBroadcast)
        fun onBlsLotteryStart(start: NorraRiaBlsLotteryStart)
        fun onBlsLotteryWin(win: NorraRiaBlsLotteryWin)
        fun onBlsLotteryEnd(end: NorraRiaBlsLotteryEnd)
        fun onHourRankAwards(awards: NorraRiaHourRankAwards)
        fun onLuckGiftAward(info: NorraRiaLuckGiftAwardInfo)
        fun onDanmakuLottery(lottery: LiveDanmakuLottery)
        fun onDanmakuLotteryAward(award: LiveDanmakuLotteryAward)
        fun onDanmakuLotteryEnd(end: LiveDanmakuLotteryEnd)
        fun onPkLottery(lottery: NorraRiaPKLottery)
        fun onRoomBanner(banner: NorraRiaRoomBanner.BannerItem)
    }

    /**
     * cmd may be null; a null or unrecognised command matches no branch and is dropped without an
     * error log, though it has already been passed to the debug log above.
     */
    override fun onMessageReceived(cmd: String?, rawJson: JSONObject, params: IntArray?): Boolean {
        LiveLog.logDebug(logTag) { "cmd:$cmd" }
        try {
            // TV and RAFFLE variants share one handler per phase, so the listener receives the
            // same bean type for either and is not told which command produced it.
            when (cmd) {
                "TV_START",
                "RAFFLE_START" -> handleLotteryInfo(rawJson)

                "TV_END",
                "RAFFLE_END" -> handleRaffleEnd(rawJson)

                "SPECIAL_GIFT" -> handleSpecialGift(rawJson)

                "WISH_BOTTLE" -> handleWishBottle(rawJson)

                "GUARD_LOTTERY_START" -> handleLotteryBroadcast(rawJson)

                "DANMU_LOTTERY_START" -> handleDanmakuLotteryStart(rawJson)

                "DANMU_LOTTERY_AWARD" -> handleDanmakuLotteryAward(rawJson)

                "DANMU_LOTTERY_END" -> handleDanmakuLotteryEnd(rawJson)

                "SEND_GIFT" -> handleSendGift(rawJson)

                "COMBO_SEND" -> handleComboSend(rawJson)

                "HOUR_RANK_AWARDS" -> handleHourRankAwards(rawJson)

                "ROOM_BOX_USER" -> handleLuckGiftAward(rawJson)

                "BOX_LOTTERY_START" -> handleBlsLotteryStart(rawJson)

                "BOX_LOTTERY_WIN" -> handleBlsLotteryWin(rawJson)

                "BOX_LOTTERY_END" -> handleBlsLotteryEnd(rawJson)

                "PK_LOTTERY_START" -> handlePkLottery(rawJson)

                "WEEK_STAR_CLOCK" -> handleRoomBanner(rawJson)

                else -> Unit
            }
        } catch (e: Exception) {
            // Only e.message is logged, not the stack trace, so a missing "data" key shows up only
            // as the JSONException's message text.
            LiveLog.logError(logTag) {
                "LiveRevenueHandlerV3, onMessageReceived caught exception, cmd: ${cmd}, exception: ${e.message}" }
        }
        // Returns true whether the command was handled, ignored or failed.
        return true
    }



    /**
     * 处理Banner
     */
    private fun handleRoomBanner(json: JSONObject) {
        // getJSONObject throws when "data" is absent or not an object; that exception ends the
        // handler before any listener call and is logged by onMessageReceived, and the same holds
        // for each handler below that uses it.
        val data = json.getJSONObject("data")
        // The org.json object is serialised back to a string so fastjson can bind it to the bean;
        // each fastjson-based handler here repeats this round trip.
        val banner = JSON.parseObject(data.toString(), NorraRiaRoomBanner.BannerItem::class.java)
        banner?.let {
            listener.onRoomBanner(banner)
        }
    }

    /**
     * Passes the fastjson result to onPkLottery directly, without the null check the other bean
     * handlers apply.
     */
    private fun handlePkLottery(json: JSONObject) {
        val data = json.getJSONObject("data")
        val raffle = JSON.parseObject(data.toString(), NorraRiaPKLottery::class.java)
        listener.onPkLottery(raffle)
    }

    /**
     * Parses the same data twice: LiveMsgParser.parsePropMsg builds the LatiaoMsg and fastjson
     * builds the PropItemV3; either may be null and both go to onSendGift as they are.
     */
    private fun handleSendGift(json: JSONObject?) {
        json?.apply {
            val data = json.getJSONObject("data")
            val latiaoMsg = LiveMsgParser.parsePropMsg(data)
            val propItemV3 = JSON.parseObject(data.toString(), PropItemV3::class.java)
            listener.onSendGift(latiaoMsg, propItemV3)
            // When the parsed LatiaoMsg carries a non-null callback, it is also sent to
            // onComboSend after onSendGift, so one SEND_GIFT can produce two listener calls in
            // that order.
            latiaoMsg?.apply {
                if (callback != null) {
                    listener.onComboSend(callback)
                }
            }
        }
    }

    /**
     * COMBO_SEND data is parsed by LiveMsgParser.parseComboSend rather than fastjson; a null
     * result sends nothing.
     */
    private fun handleComboSend(json: JSONObject?) {
        json?.apply {
            val data = json.getJSONObject("data")
            val comboSend = LiveMsgParser.parseComboSend(data)
            comboSend?.apply {
                listener.onComboSend(comboSend)
            }
        }
    }

    /**
     * Serves both TV_START and RAFFLE_START; only the parsed Lottery reaches the listener, not the
     * command name.
     */
    private fun handleLotteryInfo(json: JSONObject) {
        val data = json.getJSONObject("data")
        data?.let { jsonObject ->
            val lottery = JSON.parseObject(
                    jsonObject.toString(),
                    NorraRiaLotteryInfo.Lottery::class.java
            )
            lottery?.let {
                listener.onLotteryInfo(lottery)
            }
        }
    }

    /**
     * Serves both TV_END and RAFFLE_END, which therefore arrive at onRaffleEnd in the same form.
     */
    private fun handleRaffleEnd(json: JSONObject) {
        val data = json.getJSONObject("data")
        val item = JSON.parseObject(data.toString(), RaffleEndItem::class.java)
        item?.let {
            listener.onRaffleEnd(item)
        }
    }

    private fun handleSpecialGift(json: JSONObject) {
        val data = json.getJSONObject("data")
        val specialGift = JSON.parseObject(data.toString(), NorraRiaRoomSpecialGift::class.java)
        specialGift?.let {
            listener.onSpecialGift(specialGift)
        }
    }

    private fun handleWishBottle(json: JSONObject) {
        val data = json.getJSONObject("data")
        val wishBottle = JSON.parseObject(data.toString(), NorraRiaWishBottleBroadcast::class.java)
        wishBottle?.let {
            listener.onWishBottle(it)
        }
    }

    private fun handleLotteryBroadcast(json: JSONObject) {
        val data = json.getJSONObject("data")
        val broadcast = JSON.parseObject(data.toString(), NorraRiaLotteryBroadcast::class.java)
        broadcast?.let {
            listener.onLotteryBroadcast(broadcast)
        }
    }

    private fun handleBlsLotteryStart(json: JSONObject) {
        val data = json.getJSONObject("data")
        val lottery = JSON.parseObject(data.toString(), NorraRiaBlsLotteryStart::class.java)
        lottery?.let {
            listener.onBlsLotteryStart(lottery)
        }
    }

    private fun handleBlsLotteryWin(json: JSONObject) {
        val data = json.getJSONObject("data")
        val win = JSON.parseObject(data.toString(), NorraRiaBlsLotteryWin::class.java)
        win?.let {
            listener.onBlsLotteryWin(win)
        }
    }

    private fun handleBlsLotteryEnd(json: JSONObject) {
        val data = json.getJSONObject("data")
        val end = JSON.parseObject(data.toString(), NorraRiaBlsLotteryEnd::class.java)
        end?.let {
            listener.onBlsLotteryEnd(end)
        }
    }

    private fun handleHourRankAwards(json: JSONObject) {
        val data = json.getJSONObject("data")
        // The action is read from the top-level message, not from data; any action other than
        // ALL_TOP_ACTION is dropped, and a missing action makes getString throw. Because data is
        // fetched first, a message without data fails even when its action would have been
        // ignored.
        if (NorraRiaHourRankAwards.ALL_TOP_ACTION == json.getString("action")) {
            val awards = JSON.parseObject(data.toString(), NorraRiaHourRankAwards::class.java)
            awards?.let {
                listener.onHourRankAwards(awards)
            }
        }
    }

    /**
     * Reached by the ROOM_BOX_USER command.
     */
    private fun handleLuckGiftAward(json: JSONObject) {
        val data = json.getJSONObject("data")
        val info = JSON.parseObject(data.toString(), NorraRiaLuckGiftAwardInfo::class.java)
        if (info != null) {
            // totalMsg is filled with the raw data text before the callback, so onLuckGiftAward
            // sees it together with the parsed fields.
            info.totalMsg = data.toString()
            listener.onLuckGiftAward(info)
        }
    }

    /**
     * 处理弹幕抽奖
     */
    private fun handleDanmakuLotteryStart(json: JSONObject) {
        // The DANMU_LOTTERY start, award and end messages each decode into their own bean and
        // reach separate listener methods; nothing here links them, so their order is the order
        // the socket delivers them.
        val data = json.getJSONObject("data")
        val lottery = JSON.parseObject(data.toString(), LiveDanmakuLottery::class.java)
        lottery?.let{
            listener.onDanmakuLottery(lottery)
        }
    }

    private fun handleDanmakuLotteryAward(json: JSONObject) {
        val data = json.getJSONObject("data")
        val award = JSON.parseObject(data.toString(), LiveDanmakuLotteryAward::class.java)
        award?.let {
            listener.onDanmakuLotteryAward(award)
        }
    }

    private fun handleDanmakuLotteryEnd(json: JSONObject) {
        val data = json.getJSONObject("data")
        val end = JSON.parseObject(data.toString(), LiveDanmakuLotteryEnd::class.java)
        end?.let {
            listener.onDanmakuLotteryEnd(end)
        }
    }
}
