/*
 * Reporting extensions on LiveRoomGuardLotteryViewModel for guard lottery click, success and
 * failure events. Most of them build a parameter map from the view model and the common params,
 * add item_id from formatItemId, and send it to reportCommonEvent under a fixed event name.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.guard

import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter.reportCommonEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getCommonParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getPkIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenStatusParams
import java.util.Locale

// 大航海有关上报
fun LiveRoomGuardLotteryViewModel.reportRewardGetClick(propId: Int) {
    // One click sends three events. The first has no map, only the second carries item_id, and the
    // third uses screen status and PK id params instead of the common ones.
    val base_map = buildReporterMap(this, getCommonParams())
    base_map.addParams("item_id", formatItemId(propId))
    reportCommonEvent("room_shiplottery_click")
    reportCommonEvent("reward_ship_get_click", base_map)
    reportCommonEvent("shipbox_click", buildReporterMap(this, getScreenStatusParams(), getPkIdParams()))
}

fun LiveRoomGuardLotteryViewModel.reportRewardFailure(propId: Int) {
    val base_map = buildReporterMap(this, getCommonParams())
    base_map.addParams("item_id", formatItemId(propId))
    reportCommonEvent("reward_ship_get_failure", base_map)
}

fun LiveRoomGuardLotteryViewModel.reportRewardSuccess(propId: Int, sendType: Int) {
    val base_map = buildReporterMap(this, getCommonParams())
    base_map.addParams("item_id", formatItemId(propId))
    base_map.addParams("reward_type", sendType)
    reportCommonEvent("reward_ship_get_success", base_map)
}

fun LiveRoomGuardLotteryViewModel.reportRewardClick(propId: Int, leftCount: Int, clickFrom: Int) {
    val base_map = buildReporterMap(this, getCommonParams())
    base_map.addParams("item_id", formatItemId(propId))
    // left_cnt joins the formatted id and the count, so propId 3 with leftCount 7 gives "10003_7".
    base_map.addParams("left_cnt", "${formatItemId(propId)}_${leftCount}")
    base_map.addParams("click_from", clickFrom)
    reportCommonEvent("reward_ship_click_to_get", base_map)
}


/**
 * The "1000" is a text prefix, not a number that gets added, so propId 5 becomes "10005" and
 * propId 12 becomes "100012".
 */
fun formatItemId(propId: Int): String {
    return String.format(Locale.getDefault(), "1000%d", propId)
}
