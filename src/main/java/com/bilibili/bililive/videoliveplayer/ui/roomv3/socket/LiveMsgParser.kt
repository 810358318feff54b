package com.bilibili.bililive.videoliveplayer.ui.roomv3.socket

import com.bilibili.bililive.videoliveplayer.ui.roomv3.interaction.msg.EnterRoomMsg
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.FormattedMsg
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.GuessPriceMsg
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.LatiaoMsg
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.LiveChatMessage
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.LiveComboMsg
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.LiveMsgSendMaster
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.SilentBroadcastMsg
import android.content.Context
import com.bilibili.lib.account.BiliAccount
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.cache.GiftPropsCache
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaSendGift
import org.json.JSONArray
import org.json.JSONObject

/**
 * Turns the room socket's messages into the interaction list's messages. Each parser returns null
 * when the message lacks what the list shows.
 */
object LiveMsgParser {

    /**
     * DANMU_MSG's info array: [attributes, text, [uid, name, admin, vip, svip, rank, verify, name
     * colour], [medal level, medal name, anchor, room, medal colour], [UL level, 0, UL colour],
     * title, 0, guard level].
     */
    @JvmStatic
    fun parseDanmu(info: JSONArray): LiveChatMessage? {
        val user = info.optJSONArray(2) ?: return null
        return LiveChatMessage().apply {
            content = info.optString(1)
            userId = user.optLong(0)
            senderUid = userId
            nickname = user.optString(1)
            managerFlag = user.optInt(2)
            identityFlag = user.optInt(3)
            colorHex = user.optString(7)
            info.optJSONArray(3)?.takeIf { it.length() >= 2 }?.let {
                userLevel = it.optInt(0)
                fanMedalName = it.optString(1)
                fanLevel = it.optInt(4)
            }
            info.optJSONArray(4)?.let {
                ulLevel = it.optInt(0)
                ulRank = it.optInt(2)
            }
            guardLevel = info.optInt(7)
            createTime = info.optJSONArray(0)?.optLong(4) ?: 0L
        }
    }

    /**
     * The viewer's own danmaku as the interaction list shows it once the server took it: the
     * signed-in account's name, marked anchor or room manager as the room says (its live level
     * isn't known here, so none is shown).
     */
    @JvmStatic
    fun createNativeDanmu(context: Context, rawMsg: String, isAnchor: Boolean, isAdmin: Boolean): LiveChatMessage? {
        val account = BiliAccount.get(context)
        if (rawMsg.isEmpty() || !account.isLoggedIn) return null
        val info = account.accountInfo2
        return LiveChatMessage().apply {
            content = rawMsg
            userId = account.mid
            senderUid = userId
            nickname = info?.userName ?: ""
            ulLevel = -1
            anchorFlag = if (isAnchor) 1 else 0
            managerFlag = if (isAdmin) 1 else 0
        }
    }

    /** ROOM_BLOCK_MSG's data: the silenced user and who silenced them (1 a room manager, 2 the anchor). */
    @JvmStatic
    fun parseRoomSilent(data: JSONObject): SilentBroadcastMsg? {
        val name = data.optString("uname")
        if (name.isEmpty()) return null
        return SilentBroadcastMsg().apply {
            senderUid = data.optLong("uid")
            targetName = name
            role = data.optInt("operator")
        }
    }

    /** USER_TOAST_MSG's data: a highlighted line of text. */
    @JvmStatic
    fun parseUserRemind(data: JSONObject): FormattedMsg? {
        val text = data.optString("toast_msg")
        if (text.isEmpty()) return null
        return FormattedMsg().apply {
            this.text = text
            senderUid = data.optLong("uid")
        }
    }

    /** room_admin_entrance: the whole message's text. */
    @JvmStatic
    fun parseRoomAdmin(json: JSONObject): GuessPriceMsg? {
        val text = json.optString("msg")
        if (text.isEmpty()) return null
        return GuessPriceMsg().apply {
            this.text = text
            highlighted = true
            senderUid = json.optLong("uid")
        }
    }

    /** WELCOME's data: the user entering, an admin flag and their VIP kind (1 year, 2 month). */
    @JvmStatic
    fun parseWelcome(data: JSONObject?): EnterRoomMsg? {
        if (data == null) return null
        val name = data.optString("uname")
        if (name.isEmpty()) return null
        return EnterRoomMsg().apply {
            senderUid = data.optLong("uid")
            setName(name)
            setManagerFlag(if (data.optBoolean("is_admin")) 1 else 0)
            setIdentityTpye(if (data.optInt("svip") == 1) 1 else if (data.optInt("vip") == 1) 2 else 0)
        }
    }

    /** SEND_GIFT's data: one gift sent, with its combo when the send was part of one. */
    @JvmStatic
    fun parsePropMsg(data: JSONObject): LatiaoMsg? {
        val giftName = data.optString("giftName")
        if (giftName.isEmpty()) return null
        val master = LiveMsgSendMaster().apply {
            uid = data.optLong("uid")
            uName = data.optString("uname")
        }
        return LatiaoMsg().apply {
            senderUid = master.uid
            sender = master
            userName = master.uName
            giftId = data.optLong("giftId")
            this.giftName = giftName
            count = data.optInt("num")
            content = data.optString("action")
            avatarUrl = data.optString("face")
            timestamp = data.optLong("timestamp")
            tag = data.optString("tag")
            data.optJSONObject("combo_send")?.let { callback = parseComboSend(it) }
        }
    }

    /** A gift that this viewer sent (the send's answer), as the room's gift message; none without the gift's name. */
    @JvmStatic
    fun fromSendGift(gift: NorraRiaSendGift): LatiaoMsg? {
        val giftName = GiftPropsCache.getGiftConfig(gift.mGiftId)?.mName ?: return null
        val master = LiveMsgSendMaster().apply {
            uid = gift.mUserId
            uName = gift.mUserName ?: ""
        }
        return LatiaoMsg().apply {
            senderUid = master.uid
            sender = master
            userName = master.uName
            giftId = gift.mGiftId
            this.giftName = giftName
            count = gift.mGiftNum
            content = gift.mGiftAction ?: ""
            avatarUrl = gift.mFace
            timestamp = System.currentTimeMillis() / 1000
        }
    }

    /** COMBO_SEND's data: a combo of one gift and how many sends it holds. */
    @JvmStatic
    fun parseComboSend(data: JSONObject): LiveComboMsg? {
        val giftName = data.optString("gift_name")
        if (giftName.isEmpty()) return null
        val master = LiveMsgSendMaster().apply {
            uid = data.optLong("uid")
            uName = data.optString("uname")
        }
        return LiveComboMsg().apply {
            senderUid = master.uid
            sender = master
            userName = master.uName
            actionText = data.optString("action")
            this.giftName = giftName
            giftId = data.optLong("gift_id")
            comboCount = data.optInt("combo_num")
        }
    }
}
