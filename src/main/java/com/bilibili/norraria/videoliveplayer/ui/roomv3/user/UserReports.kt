/*
 * Adds extension functions to LiveRoomUserViewModel that send follow-related tracking events
 * through LiveEventReporter. Each one builds its parameters from the view model's state with
 * buildReporterMap.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.user


import com.bilibili.bililive.videoliveplayer.ui.roomv3.user.LiveRoomUserViewModel
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getParentAreaId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.jumpFromParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.pkIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.roomStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.screenStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.subareaParams

/**
 * This event carries only the screen status and the pk id.
 */
fun LiveRoomUserViewModel.reportMyFollowToastShow() {
    LiveEventReporter.reportCommonEvent(
        "live_room_myfollow_toast_show",
        buildReporterMap(screenStatusParams, pkIdParams)
    )
}

/**
 * The vanish argument is reported exactly as given, and the area id comes from the room data's
 * parent area.
 */
fun LiveRoomUserViewModel.reportFollowBubbleVanish(vanish: Int) {
    LiveEventReporter.reportCommonEvent(
        "room_followbubble_vanish",
        buildReporterMap(screenStatusParams, pkIdParams, roomStatusParams, jumpFromParams, subareaParams)
            .addParams("area_id", roomData.getParentAreaId())
            .addParams("vanish", vanish)
    )
}
