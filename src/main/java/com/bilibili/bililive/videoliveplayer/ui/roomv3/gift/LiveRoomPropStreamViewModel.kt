/*
 * Routes one live room's gift, prop, entry-effect and hidden-flag events from the room's two Rx
 * streams into LiveData fields and posted ComboModel events. Prop messages (LatiaoMsg) and
 * free-prop events arrive on serializedRxData and are dropped under backpressure. Entry effects,
 * local send-gift events and hidden flags arrive on mainRxData. A local send either becomes a
 * ComboModel posted with postEvent or, when mEffectBlock is non-zero, is turned back into a
 * LatiaoMsg and published through ignoreGiftData. Both ComboModel builders read gift name, type,
 * background and stay time from GiftPropsCache, keyed by gift id.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift

import android.arch.lifecycle.Observer
import android.os.Handler
import android.support.annotation.WorkerThread
import app.player.HandlerFactory
import app.player.LiveLog
import com.bilibili.norraria.arch.DefaultValueLiveData
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.norraria.combo.ComboModel
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaSendGift
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveEntryEffect
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.FreePropMsgEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.HiddenFlagHolder
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.SendGiftEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.isStudioLive
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postBackgroundEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.MainRxData
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.SerializedRxData
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.cache.GiftPropsCache
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.LatiaoMsg
import com.bilibili.bililive.videoliveplayer.ui.roomv3.socket.LiveMsgParser
import rx.functions.Action1
import tv.danmaku.android.log.BLog

class LiveRoomPropStreamViewModel(roomData: LiveRoomData) : LiveRoomBaseViewModel(roomData), LogTagProvider {
    val selectedInteractionPage = DefaultValueLiveData(true, "LiveRoomPropStreamViewModel_selectedInteractionPage")
    /**
     * Has no default; the entry-effect subscription sets it once for each BiliLiveEntryEffect on
     * the main stream.
     */
    val entryEffectData = SafeMutableLiveData<BiliLiveEntryEffect>("LiveRoomPropStreamViewModel_entryEffectData")
    /**
     * Starts false and then copies the hidden value of each HiddenFlagHolder on the main stream.
     */
    val hideDanmakuData = DefaultValueLiveData(false, "LiveRoomPropStreamViewModel_hideDanmaku")
    override val logTag: String
        get() = "LiveRoomPropStreamViewModel"
    /**
     * Only postIgnoreGift uses it, so that setValue on ignoreGiftData runs on this handler and not
     * on the worker thread.
     */
    private val mainHandler: Handler = HandlerFactory.createHandler(0)
    /**
     * Written from two paths: postValue in handleSendGift and setValue through mainHandler in
     * postIgnoreGift.
     */
    val ignoreGiftData = SafeMutableLiveData<FreePropMsgEvent>("LiveRoomPropStreamViewModel_ignoreGift")
    private var interactionPageSelected = false

    /**
     * Passed to onBackpressureDrop, so it runs once for each FreePropMsgEvent discarded because
     * the subscriber is not keeping up.
     */
    object IgnoreGiftDropLogger : Action1<Any> {
        override fun call(o: Any) {
            log("serializedRxData") { "handle ${FreePropMsgEvent::class.java.simpleName} onBackpressureDrop" }
        }
    }

    /**
     * Error callback for the FreePropMsgEvent subscription; an error ends that subscription, and
     * this only logs it.
     */
    object IgnoreGiftErrorLogger : Action1<Throwable> {
        override fun call(e: Throwable) {
            logError("serializedRxData") { "handle ${FreePropMsgEvent::class.java.simpleName} onerror:${e.message}" }
        }
    }

    /**
     * Drop callback for the LatiaoMsg stream, logging each message skipped under backpressure.
     */
    object MsgDropLogger : Action1<Any> {
        override fun call(t: Any) {
            log("serializedRxData") { "handle ${LatiaoMsg::class.java.simpleName} onBackpressureDrop" }
        }
    }

    object MsgErrorLogger : Action1<Throwable> {
        override fun call(e: Throwable) {
            logError("serializedRxData") { "handle ${LatiaoMsg::class.java.simpleName} onerror:${e.message}" }
        }
    }

    object EntryEffectErrorLogger : Action1<Throwable> {
        override fun call(e: Throwable) {
            logError("mainRxData") { "handle ${BiliLiveEntryEffect::class.java.simpleName} onerror:${e.message}" }
        }
    }

    object RoomStateErrorLogger : Action1<Throwable> {
        override fun call(e: Throwable) {
            logError("mainRxData") { "handle ${SendGiftEvent::class.java.simpleName} onerror:${e.message}" }
        }
    }

    object RoomFlagErrorLogger : Action1<Throwable> {
        override fun call(e: Throwable) {
            logError("mainRxData") { "handle ${HiddenFlagHolder::class.java.simpleName} onerror:${e.message}" }
        }
    }

    init {
        // Copies each non-null shieldGift change into interactionPageSelected and skips values
        // equal to the current one.
        roomData.shieldGift.observe(this, "LiveRoomPropStreamViewModel", Observer<Boolean> { aBoolean ->
            if (aBoolean != null && aBoolean != interactionPageSelected) {
                interactionPageSelected = aBoolean
            }
        })
        // ClassFilter keeps only FreePropMsgEvent instances, so the cast that follows cannot fail
        // on other event types.
        this.roomData.serializedRxData.subject
            .filter(SerializedRxData.ClassFilter(FreePropMsgEvent::class.java))
            .cast(FreePropMsgEvent::class.java)
            .onBackpressureDrop(IgnoreGiftDropLogger)
            .subscribe(this::postIgnoreGift, IgnoreGiftErrorLogger)
        this.roomData.serializedRxData.subject
            .filter(SerializedRxData.ClassFilter(LatiaoMsg::class.java))
            .cast(LatiaoMsg::class.java)
            .onBackpressureDrop(MsgDropLogger)
            .subscribe(this::postInteractionMsg, MsgErrorLogger)
        // The main-stream subscriptions have no backpressure operator, so every matching event
        // reaches its handler.
        this.roomData.mainRxData.subject
            .filter(MainRxData.ClassFilter(BiliLiveEntryEffect::class.java))
            .cast(BiliLiveEntryEffect::class.java)
            .subscribe(Action1<BiliLiveEntryEffect> { entryEffectData.value = it }, EntryEffectErrorLogger)
        // Each SendGiftEvent is unwrapped to its NorraRiaSendGift and passed to handleSendGift.
        this.roomData.mainRxData.subject
            .filter(MainRxData.ClassFilter(SendGiftEvent::class.java))
            .cast(SendGiftEvent::class.java)
            .subscribe(Action1<SendGiftEvent> { handleSendGift(it.sendGift) }, RoomStateErrorLogger)
        this.roomData.mainRxData.subject
            .filter(MainRxData.ClassFilter(HiddenFlagHolder::class.java))
            .cast(HiddenFlagHolder::class.java)
            .subscribe(Action1<HiddenFlagHolder> { hideDanmakuData.value = it.hidden }, RoomFlagErrorLogger)
    }

    /**
     * Posts the built ComboModel as a background event only while gifts are not shielded. The cast
     * assumes shieldGift already holds a non-null value, because casting null to Boolean throws.
     */
    @WorkerThread
    private fun postInteractionMsg(latiaoMsg: LatiaoMsg) {
        if (!(roomData.shieldGift.value as Boolean)) {
            postBackgroundEvent(buildInteractionMsg(latiaoMsg))
        }
    }

    /**
     * Maps a prop message into a ComboModel. Gift name, combo type, background and stay time come
     * from GiftPropsCache by giftId, so a gift missing from the cache still yields a model, using
     * fallback values.
     */
    private fun buildInteractionMsg(latiaoMsg: LatiaoMsg): ComboModel {
        val comboModel = ComboModel()
        comboModel.comboKey = latiaoMsg.msgId
        comboModel.userName = latiaoMsg.userName
        comboModel.senderId = latiaoMsg.giftId
        val config = GiftPropsCache.getGiftConfig(comboModel.senderId)
        comboModel.giftName = config?.mName
        comboModel.tagUrl = latiaoMsg.avatarUrl
        comboModel.priority = latiaoMsg.sendType
        comboModel.giftIconUrl = GiftPropsCache.getWebpUrl(latiaoMsg.giftId)
        comboModel.comboCount = latiaoMsg.endIndex
        comboModel.avatarUrl = latiaoMsg.extraText
        comboModel.frameId = latiaoMsg.startIndex
        comboModel.isSelf = latiaoMsg.msgId == getUid(roomData)
        comboModel.timestamp = latiaoMsg.timestamp
        val config1 = GiftPropsCache.getGiftConfig(latiaoMsg.giftId)
        // A cache miss gives combo type 1 and background -1.
        comboModel.comboType = config1?.mType
            ?: 1
        comboModel.bgStyle = config1?.mComboResourcesId ?: -1
        // Stay time is in seconds: mStayTime 5 gives 5000 ms, while a missing config or mStayTime
        // 0 gives 3000 ms.
        comboModel.showDuration = if (config1 != null && config1.mStayTime > 0)
            config1.mStayTime * 1000L
        else
            3000
        comboModel.giftKey = latiaoMsg.sender?.uName
        // Falls back to 0 when the message has no sender.
        comboModel.targetId = latiaoMsg.sender?.uid
            ?: 0
        comboModel.actionText = latiaoMsg.content
        comboModel.critCount = latiaoMsg.displayType
        // Studio rooms get the wide layout and all other rooms the normal one.
        if (isStudioLive(roomData)) {
            comboModel.wideLayout = true
        } else {
            comboModel.wideLayout = false
        }
        return comboModel
    }

    /**
     * Handles a gift sent from this client. An mEffectBlock of 0 takes the combo path; any other
     * value takes the free-prop path, which is skipped entirely in vertical thumb screen mode.
     */
    private fun handleSendGift(sendGiftM: NorraRiaSendGift) {
        log(logTag) { "on receive local prop msg, currentScreenMode is ${getScreenMode(this)}" }
        if (sendGiftM.mEffectBlock == 0) {
            log(logTag) { "post combo msg" }
            postEvent(buildGiftMsg(sendGiftM))
        } else if (!LiveEventReporter.isVerticalThumb(getScreenMode(this))) {
            val latiaoMsg = LiveMsgParser.fromSendGift(sendGiftM)
            // fromSendGift can return null; in that case nothing is published and nothing is
            // logged.
            if (latiaoMsg != null) {
                ignoreGiftData.postValue(FreePropMsgEvent(latiaoMsg))
                log(logTag) { "post ignore gift" }
            }
        }
    }

    /**
     * Builds the combo for the local user's own send, so isSelf is always true and the timestamp
     * is the current wall-clock time instead of a server value.
     */
    private fun buildGiftMsg(sendGiftM: NorraRiaSendGift): ComboModel {
        val comboModel = ComboModel()
        comboModel.senderId = sendGiftM.mGiftId
        comboModel.giftIconUrl = GiftPropsCache.getWebpUrl(comboModel.senderId)
        comboModel.comboKey = sendGiftM.mUserId
        comboModel.userName = sendGiftM.mUserName
        val config = GiftPropsCache.getGiftConfig(comboModel.senderId)
        comboModel.giftName = config?.mName
        comboModel.avatarUrl = sendGiftM.mFace
        // Falls back to 0 when the gift carries no mGiftEffect.
        comboModel.comboCount = sendGiftM.mGiftEffect?.mSuperGiftNum ?: 0
        comboModel.frameId = sendGiftM.mGuardLevel
        comboModel.isSelf = true
        comboModel.priority = sendGiftM.mGiftPrice
        comboModel.tagUrl = sendGiftM.mTagImage
        comboModel.timestamp = System.currentTimeMillis()
        val config1 = GiftPropsCache.getGiftConfig(comboModel.senderId)
        comboModel.comboType = config1?.mType
            ?: 1
        comboModel.bgStyle = config1?.mComboResourcesId ?: -1
        // Uses the same stay-time rule as buildInteractionMsg: seconds times 1000, otherwise 3000
        // ms.
        comboModel.showDuration = if (config1 != null && config1.mStayTime > 0)
            config1.mStayTime * 1000L
        else
            3000
        comboModel.giftKey = sendGiftM.sendMaster?.uName
        comboModel.targetId = sendGiftM.sendMaster?.uid
            ?: 0
        comboModel.actionText = sendGiftM.mGiftAction
        if (isStudioLive(roomData)) {
            comboModel.wideLayout = true
        } else {
            comboModel.wideLayout = false
        }
        comboModel.critCount = sendGiftM.critProb
        return comboModel
    }

    /**
     * Publishes a free-prop event from the serialized stream unless gifts are shielded or the
     * screen is in vertical thumb mode. Like postInteractionMsg, it needs shieldGift to hold a
     * non-null value.
     */
    @WorkerThread
    private fun postIgnoreGift(event: FreePropMsgEvent) {
        if (!(roomData.shieldGift.value as Boolean) && !LiveEventReporter.isVerticalThumb(getScreenMode(this))) {
            // setValue is called inside the handler post, not here, so ignoreGiftData is written
            // on mainHandler's thread.
            mainHandler.post { ignoreGiftData.setValue(event) }
        }
    }

    companion object
}

// Logs at debug level in debug builds, otherwise at info level when that level is enabled.
private inline fun log(tag: String?, message: () -> String?) {
    // Because the function is inline and the message is built only inside a branch, the lambda is
    // not evaluated at all when neither condition holds.
    if (LiveLog.isForceLog()) {
        BLog.d(tag, buildLogMessage(message))
    } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
        BLog.i(tag, buildLogMessage(message))
    }
}

private inline fun logError(tag: String?, message: () -> String?) {
    // Errors are written only when level 1 is enabled, and the message lambda is skipped
    // otherwise.
    if (LiveLog.isLevelEnabled(1)) {
        BLog.e(tag, buildLogMessage(message))
    }
}

// A message that fails to build is reported and replaced by an empty string.
private inline fun buildLogMessage(message: () -> String?): String {
    // Catches only Exception, so an Error thrown by the lambda still propagates to the caller.
    val text = try {
        message()
    } catch (e: Exception) {
        BLog.e("LiveLog", "getLogMessage", e)
        null
    }
    return text ?: ""
}
