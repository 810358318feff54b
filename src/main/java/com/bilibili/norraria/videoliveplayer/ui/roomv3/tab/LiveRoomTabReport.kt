/*
 * Reports live-room tab, ship-list banner, anchor-page and recommend-card events as extension
 * functions on LiveRoomTabViewModel. Most of them start from buildReporterMap fed with one or two
 * ready-made parameter groups, add event-specific keys with chained addParams calls, and pass the
 * finished map to reportCommonEvent under a fixed event id. The functions keep no state between
 * calls, so they can be called in any order and as often as needed.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab


import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.LiveRoomTabViewModel
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter.reportCommonEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAnchorUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAreaId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getCommonParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenStatusParams

//直播间tab切换容器上报
fun LiveRoomTabViewModel.reportTabBarShow(
    title: String,
    subTitle: String? = null,
    thirdTitle: String? = null
) {
    buildReporterMap(getScreenStatusParams())
        .addParams("roomid", getRoomId(roomData))
        .addParams("title", title)
        .addParams("subarea", getAreaId(roomData))
        .apply {
            // The optional titles are added only when non-null, so the event leaves the key out
            // rather than carrying an empty value.
            subTitle?.let {
                addParams("sub_title", it)
            }
            thirdTitle?.let {
                addParams("third_title", it)
            }
        }.let { reportCommonEvent("room_tabbar_show", it) }
}

fun LiveRoomTabViewModel.reportShipBannerShow(){
    buildReporterMap(getScreenStatusParams())
        .let { reportCommonEvent("room_shiplist_banner_show", it) }
}

fun LiveRoomTabViewModel.reportShipBannerClick(){
    buildReporterMap(getScreenStatusParams())
        .let { reportCommonEvent("room_shiplist_banner_click", it) }
}

fun LiveRoomTabViewModel.reportShipTabOnboardClick(){
    buildReporterMap(getCommonParams())
        .let { reportCommonEvent("room_shiptab_onboard_click", it) }
}
//end 直播间tab切换容器上报


//直播间更多-UP-start
fun LiveRoomTabViewModel.reportAnchorFollowClick(isFollow: Boolean){
    // The follow result is sent as "fo" when isFollow is true and "unfo" otherwise, next to the
    // anchor uid read from roomData.
    buildReporterMap(getRoomIdParams())
        .addParams("up_id", getAnchorUid(roomData))
        .addParams("result", if (isFollow) "fo" else "unfo")
        .let { reportCommonEvent("anchorpage_follow_click", it, false) }
}

fun LiveRoomTabViewModel.reportAnchorUpCardClick(){
    // The room id and screen status groups are merged into one map.
    buildReporterMap(getRoomIdParams(), getScreenStatusParams())
        .let { reportCommonEvent("anchorpage_upcard_click", it, false) }
}

fun LiveRoomTabViewModel.reportAnchorVideoEvent(isClick: Boolean, index: Int, aid: Long){
    // Show and click send the same parameters, with "list" holding the item index; only the event
    // id switches on isClick.
    buildReporterMap(getRoomIdParams(), getRoomStatusParams())
        .addParams("list", index)
        .addParams("avid", aid)
        .let { reportCommonEvent(if (isClick) "anchorpage_video_click" else "anchorpage_video_show", it) }
}

fun LiveRoomTabViewModel.reportMoreRecommendCard(isClick: Boolean, roomId: Long, position: Int, subAreaId: Long, label: String){
    // This starts from an empty ReporterMap instead of buildReporterMap, so no base group is
    // included; screenstatus and guid are added only for clicks.
    ReporterMap().apply {
        if (isClick) {
            // Inside apply, this is the ReporterMap, so the labelled this is needed to pass the
            // view model to getScreenMode.
            addParams("screenstatus", LiveClickEventTask.getScreenStatus(getScreenMode(this@reportMoreRecommendCard)))
            addParams("guid", roomData.guid)
        }
        addParams("roomid", roomId)
        addParams("position", position)
        addParams("subarea", subAreaId)
        addParams("label", label)
    }.let { reportCommonEvent(if (isClick) "room_more_recommend_card_click" else "room_more_recommend_card_show", it) }
}
//end 直播间更多-UP-end

fun LiveRoomTabViewModel.reportTaskEvent(taskId: String){
    // The caller's taskId is used directly as the event id.
    buildReporterMap(getRoomIdParams(), getScreenStatusParams())
        .let { reportCommonEvent(taskId, it) }
}
