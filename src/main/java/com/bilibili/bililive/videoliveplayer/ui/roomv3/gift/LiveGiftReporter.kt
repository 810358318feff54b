/*
 * Builds and sends analytics events for the live room's gift panel: sending gifts, tab and item
 * clicks, guard purchase, recharge, the week star list and gift bar impressions. Most reporters
 * are extension functions on the gift view models that start from the room base and screen status
 * params, add event-specific fields, and hand a LiveClickEventTask tagged with the current visit
 * id to EventReporter. Two formatter helpers turn id arrays into the string forms those events
 * carry. A boolean flag is also kept in the default shared preferences, under a key supplied by
 * BaseGiftPanel.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.bilibili.base.BiliContext
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.live.beans.NorraRiaGiftConfig
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPackage
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveRoomGift
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.LiveVisitIdHelper
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter.reportCommonEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getJumpFromParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomBaseParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenStatusParams
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.cache.GiftPropsCache
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.send.LiveRoomSendGiftViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.panel.base.BaseGiftPanel

import java.util.Locale

/**
 * Records one send-button click with combo state, success flag and prices; the jumpfrom value is
 * read from the room params rather than from getJumpFromParams.
 */
fun LiveRoomSendGiftViewModel.reportSendGiftClick(tab: String, comboStatus: Int, combos: Int, success: Int, itemId: Long, itemRealPrice: Long,
                                                  sendContent: String?, sendType: Int, sendText: String?) {
    val reportMap = buildReporterMap(getRoomBaseParams(), getScreenStatusParams()).addParams("tab", tab)
            .addParams("combo_status", comboStatus)
            .addParams("combos", combos)
            .addParams("success", success)
            .addParams("item_id", itemId)
            .addParams("item_real_price", itemRealPrice)
            .addParams("jumpfrom", roomData.roomParam.jumpFrom)
    // Only the nullness of sendContent is checked and its value is not sent: when it is non-null,
    // a separate rhythm_send event with sendType is fired first, then sendText is attached under
    // the "sendContent" key.
    if (sendContent != null) {
        reportRhythmSend(sendType)
        reportMap.addParams("sendContent", sendText)
    }
    EventReporter.report(LiveClickEventTask.Builder().setEventId("item_send_click").setVisitId(LiveVisitIdHelper.getInstance().visitId).setParams(reportMap, false).build())
}

/**
 * Sends a rhythm_send event whose only custom field is the type, through the common event path
 * rather than a click task.
 */
fun LiveRoomSendGiftViewModel.reportRhythmSend(type: Int) {
    reportCommonEvent("rhythm_send", ReporterMap().addParams("type", type), false)
}

fun LiveRoomSendGiftViewModel.reportGiftNavBarClick(tab: String) {
    val reportMap = buildReporterMap(getRoomBaseParams(), getScreenStatusParams()).addParams("tab", tab).addParams("jumpfrom", roomData.roomParam.jumpFrom)
    EventReporter.report(LiveClickEventTask.Builder().setEventId("gift_nav_bar").setVisitId(LiveVisitIdHelper.getInstance().visitId).setParams(reportMap, false).build())
}

/**
 * Unlike the other click reporters, jumpfrom comes in through getJumpFromParams, so no fields are
 * added by hand.
 */
fun LiveRoomSendGiftViewModel.reportGuardBuyClick() {
    val reportMap = buildReporterMap(getRoomBaseParams(), getScreenStatusParams(), getJumpFromParams())
    EventReporter.report(LiveClickEventTask.Builder().setEventId("live_room_guardbuy").setVisitId(LiveVisitIdHelper.getInstance().visitId).setParams(reportMap, false).build())
}

//充值入口埋点
fun LiveRoomGiftViewModel.reportGoldRechargeClick() {
    // Screen status is 2 only in vertical fullscreen and 1 in every other mode.
    val screenStatus = if (getScreenMode() == PlayerScreenMode.VERTICAL_FULLSCREEN) 2 else 1
    // title_id carries the recharge config id only when the recharge status is 1. For example,
    // vertical fullscreen with pk 15, status 1 and config 7 gives
    // "{screen_status:2;pk_id:15;title_id:7}". With a null status or any other value it is 0, and
    // a missing pk also gives 0, e.g. "{screen_status:1;pk_id:0;title_id:0}".
    val extraParams = rechargeStatus.value?.takeIf { it.mStatus == 1 }?.run {
        //充值状态为1时附带配置id
        String.format(Locale.getDefault(), "{screen_status:%d;pk_id:%d;title_id:%d}", screenStatus, roomData.pkInfo.value?.pkId
                ?: 0L, rechargeStatus.value?.mConfigId ?: 0)
    } ?: String.format(Locale.getDefault(), "{screen_status:%d;pk_id:%d;title_id:%d}", screenStatus, roomData.pkInfo.value?.pkId
            ?: 0L, 0)
    // This event carries only the extra string, with no visit id and no params map.
    EventReporter.report(LiveClickEventTask.Builder().setEventId("room_gold_recharge").setExtra(extraParams).build())
}

//查看周星榜礼物榜单
fun LiveRoomGiftViewModel.reportWeekStarClick() {
    // Room id and room status params are included here, and the event goes through
    // reportCommonEvent instead of a click task.
    val reportMap = buildReporterMap(getRoomBaseParams(), getRoomIdParams(), getRoomStatusParams())
    reportCommonEvent("week_star_click", reportMap)
}

//背包礼物的item点击
fun LiveRoomGiftViewModel.reportBagGiftClick(prop: NorraRiaPackage, position: Int) {
    // Nothing is reported when the cache has no config for the bag item's gift id, and an
    // exception while building or sending ends the call without a report.
    try {
        val giftConfig = GiftPropsCache.getGiftConfig(prop.mGiftId)
        giftConfig?.let {
            // The price comes from the cached config while the id and name come from the bag item.
            // Real price is fixed at 0 and config_id is the empty-list form "()". Position is
            // shifted to 1-based, so index 0 is sent as 1.
            val reportMap = buildReporterMap(getRoomBaseParams(), getScreenStatusParams()).addParams("tab", "bag")
                    .addParams("item_id", prop.mGiftId)
                    .addParams("item_name", prop.mGiftName)
                    .addParams("item_position", position + 1)
                    .addParams("item_price", it.mPrice.toString())
                    .addParams("item_real_price", 0)
                    .addParams("room_id", roomData.getRoomId())
                    .addParams("config_id", "()")
                    .addParams("jumpfrom", roomData.roomParam.jumpFrom)
            EventReporter.report(LiveClickEventTask.Builder().setEventId("gift_item_click").setVisitId(LiveVisitIdHelper.getInstance().visitId).setParams(reportMap, false).build())
        }

    } catch (e: Exception) {

    }
}

//房间礼物的item点击
fun LiveRoomGiftViewModel.reportRoomGiftClick(prop: BiliLiveRoomGift.RoomGift) {
    try {
        // Id, name and price all come from the cached config found by the room gift's id, and the
        // position is always 1.
        val giftConfig = GiftPropsCache.getGiftConfig(prop.mId)
        giftConfig?.let {
            val reportMap = buildReporterMap(getRoomBaseParams(), getScreenStatusParams()).addParams("tab", "bag")
                    .addParams("item_id", it.mId)
                    .addParams("item_name", it.mName)
                    .addParams("item_position", 1)
                    .addParams("item_price", it.mPrice.toString())
                    .addParams("item_real_price", 0)
                    .addParams("room_id", roomData.getRoomId())
                    .addParams("config_id", "()")
                    .addParams("jumpfrom", roomData.roomParam.jumpFrom)
            EventReporter.report(LiveClickEventTask.Builder().setEventId("gift_item_click").setVisitId(LiveVisitIdHelper.getInstance().visitId).setParams(reportMap, false).build())
        }

    } catch (e: Exception) {

    }
}

//礼物的item点击
fun LiveRoomGiftViewModel.reportGiftItemClick(prop: NorraRiaGiftConfig) {
    try {
        // The real price is the pre-discount price when that is non-zero, otherwise the current
        // price. For example, price 90 with a pre-discount price of 100 sends "100", and with 0 it
        // sends "90".
        val reportMap = buildReporterMap(getRoomBaseParams(), getScreenStatusParams()).addParams("tab", "gift")
                .addParams("item_id", prop.mId)
                .addParams("item_name", prop.mName)
                .addParams("item_position", prop.mCornerPosition)
                .addParams("item_price", prop.mPrice.toString())
                .addParams("item_real_price", (if (prop.mDiscountBeforePrice == 0) prop.mPrice else prop.mDiscountBeforePrice).toString())
                .addParams("room_id", roomData.getRoomId())
                .addParams("config_id", prop.mPlanId)
                .addParams("jumpfrom", roomData.roomParam.jumpFrom)
        EventReporter.report(LiveClickEventTask.Builder().setEventId("gift_item_click").setVisitId(LiveVisitIdHelper.getInstance().visitId).setParams(reportMap, false).build())

    } catch (e: Exception) {

    }

}

//礼物栏展示上报
fun LiveRoomGiftViewModel.reportGiftBarShow(tab: String, tabPosition: Int, itemIds: LongArray, configIds: IntArray?) {
    // Every item id is sent as a parenthesised list, but only the first config id is sent (see
    // formatConfigIds).
    val reportMap = buildReporterMap(getRoomBaseParams(), getScreenStatusParams()).addParams("tab", tab)
            .addParams("tab_position", tabPosition)
            .addParams("room_id", roomData.getRoomId())
            .addParams("item_ids", formatItemIds(itemIds))
            .addParams("config_ids", formatConfigIds(configIds))
            .addParams("jumpfrom", roomData.roomParam.jumpFrom)
    EventReporter.report(LiveClickEventTask.Builder().setEventId("gift_bar_show").setVisitId(LiveVisitIdHelper.getInstance().visitId).setParams(reportMap, false).build())
}

//礼物板块点击
fun LiveRoomGiftViewModel.reportGiftButtonClick() {
    val reportMap = buildReporterMap(getRoomBaseParams(), getScreenStatusParams(), getJumpFromParams())
    EventReporter.report(LiveClickEventTask.Builder().setEventId("gift_button").setVisitId(LiveVisitIdHelper.getInstance().visitId).setParams(reportMap, false).build())
}

//转换礼物的id数组
fun formatItemIds(itemIds: LongArray?): String {
    // Joins ids in order inside parentheses, then drops the last trailing comma, so [1, 2, 3]
    // becomes "(1,2,3)". A null or empty array gives "()".
    return if (itemIds != null && itemIds.isNotEmpty()) {
        val result = StringBuilder("(")
        itemIds.forEach { result.append(it).append(",") }
        result.deleteCharAt(result.length - 1).append(")").toString()
    } else "()"

}

//转换礼物的config_id数组
fun formatConfigIds(configIds: IntArray?): String {
    // Only the first element is used, so [5, 8] becomes "5". A null or empty array gives "0".
    return if (configIds != null && configIds.isNotEmpty()) {
        configIds[0].toString() //第一个礼物的config_id
    } else "0"
}

/**
 * Reads the default shared preferences for the given context; both flag accessors pass the
 * application context.
 */
private fun getPreferences(context: Context?): SharedPreferences {
    return PreferenceManager.getDefaultSharedPreferences(context)
}

/**
 * Returns false when the flag has never been stored.
 */
fun getSavedFlag(): Boolean {
    return getPreferences(BiliContext.application())
            .getBoolean(BaseGiftPanel.getSavedFlagKey(), false)
}

/**
 * apply() updates the in-memory value at once and writes it to disk in the background, so a
 * getSavedFlag call right after sees the new value.
 */
fun setSavedFlag(savedFlag: Boolean) {
    getPreferences(BiliContext.application())
            .edit()
            .putBoolean(BaseGiftPanel.getSavedFlagKey(), savedFlag)
            .apply()
}
