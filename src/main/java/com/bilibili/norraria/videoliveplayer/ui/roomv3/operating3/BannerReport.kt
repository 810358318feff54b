/*
 * Sends a show event for an activity banner at most once per item. The isReport flag on the item
 * records that it was sent, so later calls for the same item object do nothing. The position is
 * sent one-based.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3


import com.bilibili.bililive.videoliveplayer.ui.roomv3.operating3.LiveRoomOperationViewModelV3
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.LiveActivityBannerItem
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReport
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.screenStatusParams

fun LiveRoomOperationViewModelV3.reportBannerShow(item: LiveActivityBannerItem, position: Int) {
    item.let {
        // Level5BannerView.updateBannerItem copies isReport onto a refreshed item, so a banner
        // already reported does not report again after its data updates. For example, position 0
        // goes out as 1.
        if (!item.isReport) {
            item.isReport = true
            LiveEventReporter.reportCommonEvent(
                "room_specialactivity_show",
                buildReport(screenStatusParams)
                    .addParams("position", position + 1),
                false
            )
        }
    }
}
