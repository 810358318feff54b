/*
 * Turns live-room socket messages into typed callbacks on the single LiveMessageListener passed to
 * the constructor. onMessageReceived switches on the command name and calls a private notify
 * method. Most notify methods take the "data" object from the raw JSONObject, map it to a bean
 * with fastjson and pass the bean on. A few forward the raw JSONObject, its string form or a
 * single id instead. Callbacks run synchronously on the thread that delivers the message. An
 * exception from parsing or from a listener method is caught and logged in onMessageReceived
 * rather than thrown.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.socket

import android.support.annotation.WorkerThread

import app.player.Command
import app.player.DanmuListener as CommandHandler
import app.player.LiveLog

import com.alibaba.fastjson.JSON
import com.bilibili.norraria.videoliveplayer.danmaku.models.NorraRiaLPLBroadcastInfo
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBannerRedNotice
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaGuardAchievement
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomFreeGiftBubble
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomNewFansMedal
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomNewTitle
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomUserInfoUpdate
import com.bilibili.norraria.videoliveplayer.net.beans.boss.LiveRoomBossAward
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomRankInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomScoreCard
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.LiveActivityBannerItem
import com.bilibili.norraria.videoliveplayer.net.beans.livebox.BiliLiveboxStatus
import com.bilibili.norraria.videoliveplayer.net.beans.livebox.LiveGoldLotteryAward
import com.bilibili.norraria.videoliveplayer.net.beans.skin.NorraRiaSkinMsg
import app.player.LogTagProvider

import org.json.JSONObject

import tv.danmaku.android.log.BLog

/**
 * Declares the command names for this handler; onMessageReceived has a when branch for each of
 * them, so a name added here without a matching branch only reaches the else log.
 */
@Command(value = arrayOf(
        "ROOM_RANK",
        "WIN_ACTIVITY",
        "WIN_ACTIVITY_USER",
        "LOL_ACTIVITY",
        "USER_TITLE_GET",
        "MESSAGEBOX_USER_GAIN_MEDAL",
        "SCORE_CARD",
        "USER_INFO_UPDATE",
        "BOX_ACTIVITY_START",
        "ROOM_SKIN_MSG",
        "ACTIVITY_BANNER_CLOSE",
        "ACTIVITY_BANNER_UPDATE",
        "FREE_GIFT_BUBBLE",
        "ACTIVITY_BANNER_RED_NOTICE",
        "ACTIVITY_BANNER_RED_NOTICE_CLOSE",
        "FREE_GIFT_BUBBLE",
        "BOSS_INFO",
        "ROOM_BOX_BOOS_AWARD",
        "BOSS_INJURY",
        "BOSS_BATTLE",
        "BOSS_ENERGY",
        "DAILY_QUEST_REWARD",
        "DAILY_QUEST_NEWDAY",
        "GUARD_ACHIEVEMENT_ROOM"
))
class LiveMessageHandler(
        private val listener: LiveMessageListener
) : CommandHandler(), LogTagProvider {

    /**
     * Implementations are called directly from inside onMessageReceived's try, so an exception
     * thrown by any of these methods is logged there and goes no further.
     */
    interface LiveMessageListener {
        fun onLolActivity(info: NorraRiaLPLBroadcastInfo)
        fun onRank(info: NorraRiaRoomRankInfo)
        fun onWinActivity(status: BiliLiveboxStatus)
        fun onNewTitle(title: NorraRiaRoomNewTitle)
        fun onFansMedal(medal: NorraRiaRoomNewFansMedal)
        fun onScoreCard(card: NorraRiaRoomScoreCard)
        fun onUserInfoUpdate(update: NorraRiaRoomUserInfoUpdate)
        fun onBoxStart(status: BiliLiveboxStatus)
        fun onSkinMsg(msg: NorraRiaSkinMsg)
        fun onActivityBanner(item: LiveActivityBannerItem)
        /**
         * Receives only the id read from data, not a bean; optLong yields 0 when id is absent or
         * not numeric, so 0 can arrive here.
         */
        fun onBannerClosed(id: Long)
        fun onBannerRedNotice(notice: NorraRiaBannerRedNotice)
        fun onBannerRedNoticeClose(notice: NorraRiaBannerRedNotice)
        fun onFreeGiftBubble(bubble: NorraRiaRoomFreeGiftBubble)
        fun onReceiveGoldLotteryWinEvent(award: LiveGoldLotteryAward)
        /**
         * Gets the whole message, outer fields included, because BOSS_INFO is forwarded without
         * any parsing.
         */
        fun onReceiveBossInfoEvent(rawJson: JSONObject)
        fun onReceiveBossAwardEvent(award: LiveRoomBossAward)
        /**
         * cmd is one of the five boss or daily-quest names grouped in onMessageReceived, and
         * payLoad is the entire message serialized with JSONObject.toString().
         */
        fun onReceiveBossCommonEvent(cmd: String, payLoad: String)
        fun onGuardAchievement(achievement: NorraRiaGuardAchievement)
    }

    override fun getLogTag(): String {
        // Same tag as LivePkMessageHandler, so both handlers' log lines share one tag.
        return "live_socket"
    }

    @WorkerThread
    override fun onMessageReceived(cmd: String, rawJson: JSONObject, flags: IntArray?): Boolean {
        // Covers the whole dispatch, so a JSONException from org.json, a fastjson parse error or a
        // throw from a listener method all end in the catch below.
        try {
            when (cmd) {
                "ROOM_RANK" -> notifyRank(rawJson)
                "WIN_ACTIVITY_USER" -> notifyWinGoldLottery(rawJson)
                "WIN_ACTIVITY" -> notifyWinActivity(rawJson)
                "LOL_ACTIVITY" -> notifyLolActivity(rawJson)
                "USER_TITLE_GET" -> notifyNewTitle(rawJson)
                "MESSAGEBOX_USER_GAIN_MEDAL" -> notifyFansMedal(rawJson)
                "SCORE_CARD" -> notifyScoreCard(rawJson)
                "USER_INFO_UPDATE" -> notifyUserInfoUpdate(rawJson)
                "BOX_ACTIVITY_START" -> notifyBoxStart(rawJson)
                "ROOM_SKIN_MSG" -> notifySkinMsg(rawJson)
                "ACTIVITY_BANNER_UPDATE" -> notifyActivityBanner(rawJson)
                "ACTIVITY_BANNER_CLOSE" -> notifyBannerClose(rawJson)
                "ACTIVITY_BANNER_RED_NOTICE" -> notifyBannerRedNotice(rawJson)
                "ACTIVITY_BANNER_RED_NOTICE_CLOSE" -> notifyBannerRedNoticeClose(rawJson)
                "FREE_GIFT_BUBBLE" -> notifyFreeGiftBubble(rawJson)
                "BOSS_INFO" -> notifyBossInfo(rawJson)
                "ROOM_BOX_BOOS_AWARD" -> notifyBossAward(rawJson)
                "BOSS_INJURY", "BOSS_BATTLE", "BOSS_ENERGY",
                "DAILY_QUEST_NEWDAY", "DAILY_QUEST_REWARD" -> notifyBossCommon(cmd, rawJson)
                "GUARD_ACHIEVEMENT_ROOM" -> notifyGuardAchievement(rawJson)
                else -> {
                    // A cmd with no branch reaches no listener; it is only logged, and only when
                    // force logging is on or both checked levels are enabled.
                    val logTag = getLogTag()
                    // Debug output when debugging is on, otherwise info output if both levels are enabled.
                    if (LiveLog.isForceLog()) {
                        // The message is built in its own try, so a failure while formatting is
                        // reported under the LiveLog tag and the log call still runs with an empty
                        // string.
                        val message = try {
                            "can not handle this cmd : $cmd"
                        } catch (e: Exception) {
                            BLog.e("LiveLog", "getLogMessage", e)
                            null
                        }
                        BLog.d(logTag, message ?: "")
                    } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                        val message = try {
                            "can not handle this cmd : $cmd"
                        } catch (e: Exception) {
                            BLog.e("LiveLog", "getLogMessage", e)
                            null
                        }
                        BLog.i(logTag, message ?: "")
                    }
                }
            }
        } catch (exception: Exception) {
            // The exception is logged only when level 1 is enabled; otherwise it is dropped
            // without a trace and the method still returns true.
            val logTag = getLogTag()
            if (LiveLog.isLevelEnabled(1)) {
                val message = try {
                    "LiveOperateHandlerV3, onMessageReceived caught exception, cmd: $cmd, exception: ${exception.message}"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.e(logTag, message ?: "")
            }
        }
        return true
    }

    /**
     * Shares the NorraRiaBannerRedNotice bean with notifyBannerRedNoticeClose; the two commands
     * carry the same data shape and differ only in which listener method is called.
     */
    private fun notifyBannerRedNotice(jsonObject: JSONObject) {
        val data = jsonObject.optJSONObject("data").toString()
        JSON.parseObject(data, NorraRiaBannerRedNotice::class.java).let {
            listener.onBannerRedNotice(it)
        }
    }

    private fun notifyBannerRedNoticeClose(jsonObject: JSONObject) {
        val data = jsonObject.optJSONObject("data").toString()
        JSON.parseObject(data, NorraRiaBannerRedNotice::class.java).let {
            listener.onBannerRedNoticeClose(it)
        }
    }

    private fun notifyBannerClose(jsonObject: JSONObject) {
        // optLong returns 0 when data has no id or the id is not numeric, so the listener can be
        // told that banner 0 closed.
        val id = jsonObject.optJSONObject("data").optLong("id")
        listener.onBannerClosed(id)
    }

    private fun notifyActivityBanner(jsonObject: JSONObject) {
        val data = jsonObject.optJSONObject("data").toString()
        JSON.parseObject(data, LiveActivityBannerItem::class.java).let {
            listener.onActivityBanner(it)
        }
    }

    /**
     * A missing data object is checked explicitly here and logged together with the whole message,
     * and no callback is made.
     */
    private fun notifyBoxStart(jsonObject: JSONObject) {
        val data = jsonObject.optJSONObject("data")
        if (data == null) {
            val logTag = getLogTag()
            if (LiveLog.isLevelEnabled(1)) {
                val message = try {
                    "parseActivityBoxStart(), receive wrong data:$jsonObject"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.e(logTag, message ?: "")
            }
        } else {
            // BOX_ACTIVITY_START and WIN_ACTIVITY both map to BiliLiveboxStatus; the listener
            // tells them apart only by which method it receives.
            val msg = JSON.parseObject(data.toString(), BiliLiveboxStatus::class.java)
            listener.onBoxStart(msg)
        }
    }

    /**
     * WIN_ACTIVITY_USER lands here, not in notifyWinActivity; its data maps to
     * LiveGoldLotteryAward, with the same missing-data log as notifyBoxStart.
     */
    private fun notifyWinGoldLottery(jsonObject: JSONObject) {
        val data = jsonObject.optJSONObject("data")
        if (data == null) {
            val logTag = getLogTag()
            if (LiveLog.isLevelEnabled(1)) {
                val message = try {
                    "notifyUserWinGoldLottery(), receive wrong data:$jsonObject"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.e(logTag, message ?: "")
            }
        } else {
            val msg = JSON.parseObject(data.toString(), LiveGoldLotteryAward::class.java)
            listener.onReceiveGoldLotteryWinEvent(msg)
        }
    }

    private fun notifyLolActivity(jsonObject: JSONObject) {
        val rawData = jsonObject.optJSONObject("data").toString()
        val broadcastInfo = JSON.parseObject(rawData, NorraRiaLPLBroadcastInfo::class.java)
        listener.onLolActivity(broadcastInfo)
    }

    private fun notifyRank(jsonObject: JSONObject) {
        // getJSONObject, unlike the optJSONObject used elsewhere, throws JSONException when data
        // is missing or not an object; that exception is logged by the catch in onMessageReceived.
        val rawData = jsonObject.getJSONObject("data").toString()
        val rankInfo = JSON.parseObject(rawData, NorraRiaRoomRankInfo::class.java)
        listener.onRank(rankInfo)
    }

    private fun notifyWinActivity(jsonObject: JSONObject) {
        val data = jsonObject.optJSONObject("data")
        if (data == null) {
            val logTag = getLogTag()
            if (LiveLog.isLevelEnabled(1)) {
                val message = try {
                    "parseWinActivity((), receive wrong data:$jsonObject"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.e(logTag, message ?: "")
            }
        } else {
            val msg = JSON.parseObject(data.toString(), BiliLiveboxStatus::class.java)
            listener.onWinActivity(msg)
        }
    }

    /**
     * A missing data object ends the call without any log, unlike notifyBoxStart and
     * notifyWinActivity.
     */
    private fun notifyNewTitle(jsonObject: JSONObject) {
        val data = jsonObject.optJSONObject("data")
        if (data != null) {
            val title = JSON.parseObject(data.toString(), NorraRiaRoomNewTitle::class.java)
            listener.onNewTitle(title)
        }
    }

    private fun notifyFansMedal(jsonObject: JSONObject) {
        val data = jsonObject.optJSONObject("data")
        if (data != null) {
            val medal = JSON.parseObject(data.toString(), NorraRiaRoomNewFansMedal::class.java)
            // The medal reaches the listener only when
            // NorraRiaRoomNewFansMedal.checkTheKeyIsNotEmpty accepts it; otherwise the message is
            // dropped without a log.
            if (NorraRiaRoomNewFansMedal.checkTheKeyIsNotEmpty(medal)) {
                listener.onFansMedal(medal)
            }
        }
    }

    private fun notifyScoreCard(jsonObject: JSONObject) {
        val data = jsonObject.optJSONObject("data")
        if (data != null) {
            val card = JSON.parseObject(data.toString(), NorraRiaRoomScoreCard::class.java)
            // A null result from fastjson ends the call without a callback or log, the same guard
            // used by the user-info, boss-award and guard handlers.
            if (card != null) {
                listener.onScoreCard(card)
            }
        }
    }

    private fun notifyUserInfoUpdate(jsonObject: JSONObject) {
        val data = jsonObject.optJSONObject("data")
        if (data != null) {
            val update = JSON.parseObject(data.toString(), NorraRiaRoomUserInfoUpdate::class.java)
            if (update != null) {
                listener.onUserInfoUpdate(update)
            }
        }
    }

    private fun notifySkinMsg(jsonObject: JSONObject) {
        // Parses the whole message rather than its "data" object, so NorraRiaSkinMsg maps the
        // outer fields.
        val msg = JSON.parseObject(jsonObject.toString(), NorraRiaSkinMsg::class.java)
        if (msg != null) {
            listener.onSkinMsg(msg)
        }
    }

    private fun notifyFreeGiftBubble(jsonObject: JSONObject) {
        val data = jsonObject.optJSONObject("data").toString()
        // The ?.let forwards only a non-null bean; a null parse result drops the message.
        JSON.parseObject(data, NorraRiaRoomFreeGiftBubble::class.java)?.let {
            listener.onFreeGiftBubble(it)
        }
    }

    private fun notifyBossInfo(jsonObject: JSONObject) {
        // Forwards the raw JSONObject unchanged, so the listener does its own parsing and sees the
        // outer fields as well as data.
        listener.onReceiveBossInfoEvent(jsonObject)
    }

    private fun notifyBossAward(jsonObject: JSONObject) {
        val data = jsonObject.optJSONObject("data")
        if (data != null) {
            val info = JSON.parseObject(data.toString(), LiveRoomBossAward::class.java)
            if (info != null) {
                listener.onReceiveBossAwardEvent(info)
            }
        }
    }

    private fun notifyBossCommon(cmd: String, jsonObject: JSONObject) {
        // Serializes the whole message, outer fields included, so the five grouped commands share
        // one callback and the listener tells them apart by cmd.
        val payload = jsonObject.toString()
        listener.onReceiveBossCommonEvent(cmd, payload)
    }

    /**
     * Same guard as notifyBossAward: missing data or a null NorraRiaGuardAchievement ends the call
     * without a callback or a log.
     */
    private fun notifyGuardAchievement(json: JSONObject) {
        val data = json.optJSONObject("data")
        if (data != null) {
            val asset = JSON.parseObject(data.toString(), NorraRiaGuardAchievement::class.java)
            if (asset != null) {
                listener.onGuardAchievement(asset)
            }
        }
    }
}
