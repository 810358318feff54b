/*
 * Supplies the live room's view-model and room-data helpers: null-safe readers that give many
 * unloaded room fields 0, false or 1, event posting onto the room data's two Rx channels, login
 * and teenager-mode checks, and building of report parameters. Each report parameter is an
 * extension lambda on ReporterMap. buildReportMap creates an empty map and runs the chosen lambdas
 * on it in argument order, so a caller picks fields by passing, for example, pkIdMsg and
 * screenStatusMsg. reportRoomShow puts these together with a page-visit task, sends the task and
 * may log it. The block at the end exposes the same helpers under more names, with JvmName
 * wherever two of them would share a JVM signature.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import android.net.Uri
import android.support.annotation.MainThread
import android.support.annotation.StringRes
import android.support.annotation.WorkerThread
import app.player.LiveLog
import app.player.TeenagerModeManager
import com.bilibili.base.BiliContext
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.norraria.videoliveplayer.report.tasks.LivePageVisitTask
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.RequestCodeEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.StringResMessage
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.lib.account.BiliAccount
import java.io.Serializable
import java.util.Arrays
import tv.danmaku.android.log.BLog

/**
 * Reports the screen mode as LiveClickEventTask.getScreenStatus maps it, read through
 * getScreenMode below.
 */
val screenStatusMsg: ReporterMap.(LiveRoomBaseViewModel) -> Unit = {
    addParams("screen_status", LiveClickEventTask.getScreenStatus(it.getScreenMode()))
}

/**
 * Adds 0 as pk_id while there is no PK info value.
 */
val pkIdMsg: ReporterMap.(LiveRoomBaseViewModel) -> Unit = {
    addParams("pk_id", it.roomData.pkInfo.value?.pkId ?: 0L)
}

val roomIdMsg: ReporterMap.(LiveRoomBaseViewModel) -> Unit = {
    addParams("room_id", it.roomData.roomIdValue)
}

/**
 * Adds the status name, not the code. A null status becomes "live" through liveStatusName.
 */
val roomStatusMsg: ReporterMap.(LiveRoomBaseViewModel) -> Unit = {
    addParams("room_status", liveStatusName(it.roomData.liveStatus.value))
}

/**
 * Runs roomIdMsg and screenStatusMsg on the same map first, then adds the area pair and the raw
 * status code. Before room init info arrives, both area ids are 0.
 */
val baseMsg: ReporterMap.(LiveRoomBaseViewModel) -> Unit = {
    roomIdMsg(this, it)
    screenStatusMsg(this, it)
    addParams("area_id", it.roomData.parentId)
    addParams("subarea_id", it.roomData.areaId)
    addParams("status", it.roomData.liveStatus.value)
}

val clickIdMsg: ReporterMap.(LiveRoomBaseViewModel) -> Unit = {
    addParams("click_id", it.roomData.roomParam.clickId)
}

val jumpFromMsg: ReporterMap.(LiveRoomBaseViewModel) -> Unit = {
    addParams("jumpfrom", it.roomData.roomParam.jumpFrom)
}

val subAreaMsg: ReporterMap.(LiveRoomBaseViewModel) -> Unit = {
    addParams("subarea", it.roomData.areaId)
}

val anchorIdMsg: ReporterMap.(LiveRoomBaseViewModel) -> Unit = {
    addParams("anchor_id", it.roomData.anchorUid)
}

fun LiveRoomBaseViewModel.getScreenMode(): PlayerScreenMode {
    return roomData.screenMode.value
}

/** The room's screen mode, in property form. */
val LiveRoomBaseViewModel.screenMode: PlayerScreenMode
    /**
     * JvmName is needed because this getter would otherwise compile to
     * getScreenMode(LiveRoomBaseViewModel), the same JVM signature as the function above.
     */
    @JvmName("screenModeValue") get() = getScreenMode()

val LiveRoomData.areaId: Long
    get() = roomInitInfo.value?.areaId ?: 0L

val LiveRoomData.parentId: Long
    get() = roomInitInfo.value?.parentAreaId ?: 0L

val LiveRoomData.roomIdValue: Long
    get() = roomParam.roomId

// Falls back to the logged-in account when the room has no user info yet.
val LiveRoomData.userId: Long
    get() = userInfo.value?.info?.uid ?: BiliAccount.get(BiliContext.application()).mid

val LiveRoomData.anchorUid: Long
    get() = roomInitInfo.value?.uid ?: 0L

/**
 * Only status 1 counts as online. A null status gives false.
 */
val LiveRoomData.isOnline: Boolean
    get() = liveStatus.value == 1

val LiveRoomData.isCloseGuard: Boolean
    get() = roomInfo?.switchInfo?.closeGuard ?: false

val LiveRoomData.isCloseGift: Boolean
    get() = roomInfo?.switchInfo?.closeGift ?: false

val LiveRoomData.isHideOnlineNumber: Boolean
    get() = roomInfo?.switchInfo?.hideOnlineNumber ?: false

/**
 * Reads 1 when room info or guard info is absent. The setter writes only when both exist, so a
 * value set before they load is not kept.
 */
var LiveRoomData.guardAchievementLevel: Int
    get() = roomInfo?.guardInfo?.achievementLevel ?: 1
    set(achievementLevel) {
        roomInfo?.guardInfo?.achievementLevel = achievementLevel
    }

val LiveRoomData.isStudio: Boolean
    get() = roomInfo?.studioInfo?.status == 1

/**
 * Returns the current login flag. When the user is logged out and showLogin is true, it also posts
 * RequestCodeEvent(2336) on the main channel, so call it from the main thread. Pass false to check
 * without posting.
 */
fun LiveRoomBaseViewModel.checkLogined(showLogin: Boolean = true): Boolean {
    val isLogin = roomData.isLogin.value
    if (!isLogin && showLogin) {
        postEvent(RequestCodeEvent(2336))
    }
    return isLogin
}

@MainThread
fun LiveRoomBaseViewModel.showToast(@StringRes stringId: Int) {
    postEvent(StringResMessage(stringId))
}

@MainThread
fun LiveRoomBaseViewModel.showToast(message: String?) {
    // A null message posts nothing. Otherwise the text is sent with resource id 0.
    message?.also {
        postEvent(StringResMessage(0, it))
    }
}

@MainThread
fun LiveRoomBaseViewModel.postEvent(event: Any) {
    // Main-thread events go to mainRxData. Worker threads use postBackgroundEvent, which writes
    // serializedRxData instead.
    roomData.mainRxData.setValue(event)
}

@WorkerThread
fun LiveRoomBaseViewModel.postBackgroundEvent(event: Any) {
    roomData.serializedRxData.setValue(event)
}

/**
 * True when teenager mode restricts the "live" feature.
 */
val LiveRoomBaseViewModel.appDisabled: Boolean
    get() = TeenagerModeManager.getInstance().isRestricted("live")

fun LiveRoomBaseViewModel.postKeyValue(key: String, value: Serializable) {
    // Wraps the pair in a SerializableEvent and sends it through postEvent, so the main-thread
    // rule applies here too.
    postEvent(SerializableEvent(key, value))
}

/** A player param for the room's player (see postKeyValue). */
fun LiveRoomBaseViewModel.putPlayerParam(key: String, value: Serializable) = postKeyValue(key, value)

/**
 * Each lambda runs on one fresh map, in argument order. With no lambdas the map stays empty.
 * Example: buildReportMap(pkIdMsg, screenStatusMsg) adds pk_id, then screen_status.
 */
fun LiveRoomBaseViewModel.buildReportMap(vararg msgs: ReporterMap.(LiveRoomBaseViewModel) -> Unit): ReporterMap {
    val map = ReporterMap()
    for (function in msgs) {
        function.invoke(map, this)
    }
    return map
}

fun LiveRoomBaseViewModel.reportRoomShow() {
    // Up id, area ids and online fall back to 0 before room init info loads. A null status is
    // passed on as 0, so it is named "preparing" here.
    val task = LivePageVisitTask.Builder()
        .eventId("live_room_show")
        .upId(roomData.anchorUid)
        .roomId(roomData.roomIdValue)
        .parentAreaId(roomData.parentId)
        .areaId(roomData.areaId)
        .online(roomData.roomInitInfo.value?.online ?: 0L)
        .status(liveStatusName(roomData.liveStatus.value ?: 0))
        .jumpFrom(roomData.roomParam.jumpFrom)
        .extraParams(buildReportMap(pkIdMsg, screenStatusMsg), true)
        .build()
    // The task is reported first. The logging below only formats the same task as text.
    EventReporter.report(task)
    val logger = LiveLog.Companion
    // Forced logging writes at debug level. Otherwise the message is built and written at info
    // level only when levels 4 and 3 are both enabled.
    if (logger.isForceLog()) {
        // If formatting throws, the error is logged and an empty message is written instead.
        val message = try {
            Uri.decode(Arrays.toString(task.toArray()))
        } catch (e: Exception) {
            BLog.e("LiveLog", "getLogMessage", e)
            null
        }
        BLog.d("PageVisitEvent", message ?: "")
    } else if (logger.isLevelEnabled(4) && logger.isLevelEnabled(3)) {
        val message = try {
            Uri.decode(Arrays.toString(task.toArray()))
        } catch (e: Exception) {
            BLog.e("LiveLog", "getLogMessage", e)
            null
        }
        BLog.i("PageVisitEvent", message ?: "")
    }
}

// Maps the live status code to the name used in reports.
fun liveStatusName(status: Int?): String {
    // Example: 0 gives "preparing", 2 gives "round", and 1, null or any other value gives "live".
    return when {
        status == 0 -> "preparing"
        status == 2 -> "round"
        else -> "live"
    }
}

// The names and call forms that the room's classes call the helpers above by.
val screenStatusParams = screenStatusMsg
val pkIdParams = pkIdMsg
val roomIdParams = roomIdMsg
val roomStatusParams = roomStatusMsg
val jumpFromParams = jumpFromMsg
val subareaParams = subAreaMsg
/**
 * JvmName is needed because getScreenStatusParams() would share its JVM name with the getter of
 * the screenStatusParams property. The same holds for the next five.
 */
@JvmName("screenStatusParamsOf") fun getScreenStatusParams() = screenStatusMsg
@JvmName("pkIdParamsOf") fun getPkIdParams() = pkIdMsg
@JvmName("roomIdParamsOf") fun getRoomIdParams() = roomIdMsg
@JvmName("roomStatusParamsOf") fun getRoomStatusParams() = roomStatusMsg
@JvmName("jumpFromParamsOf") fun getJumpFromParams() = jumpFromMsg
@JvmName("subareaParamsOf") fun getSubareaParams() = subAreaMsg
/**
 * The room-base, page, common and commonReporter names all return baseMsg.
 */
fun getRoomBaseParams() = baseMsg
fun screenStatusParams() = screenStatusMsg
fun pkIdParams() = pkIdMsg
fun roomIdParams() = roomIdMsg
fun jumpFromParams() = jumpFromMsg
fun anchorIdParams() = anchorIdMsg
fun clickIdParams() = clickIdMsg
fun pageParams() = baseMsg
fun getCommonParams() = baseMsg
fun commonReporter() = baseMsg
fun clickReporter() = clickIdMsg
fun LiveRoomBaseViewModel.buildReporterMap(vararg msgs: ReporterMap.(LiveRoomBaseViewModel) -> Unit) = buildReportMap(*msgs)
/**
 * JvmName keeps this plain-argument form apart from the extension above, which compiles to the
 * same static signature.
 */
@JvmName("buildReporterMapOf") fun buildReporterMap(viewModel: LiveRoomBaseViewModel, vararg msgs: ReporterMap.(LiveRoomBaseViewModel) -> Unit) = viewModel.buildReportMap(*msgs)
fun LiveRoomBaseViewModel.buildReport(vararg msgs: ReporterMap.(LiveRoomBaseViewModel) -> Unit) = buildReportMap(*msgs)
fun LiveRoomBaseViewModel.getReportParams(vararg msgs: ReporterMap.(LiveRoomBaseViewModel) -> Unit) = buildReportMap(*msgs)
fun LiveRoomBaseViewModel.getPlayerScreenMode() = getScreenMode()
/**
 * Renamed on the JVM for the same reason: the extension getScreenMode compiles to a matching
 * signature.
 */
@JvmName("screenModeOf") fun getScreenMode(viewModel: LiveRoomBaseViewModel) = viewModel.getScreenMode()
val LiveRoomData.roomId get() = roomIdValue
val LiveRoomData.uid get() = userId
/**
 * A read-only view of guardAchievementLevel, so it also reads 1 while guard info is absent.
 */
val LiveRoomData.achievementLevel get() = guardAchievementLevel
val LiveRoomData.isGiftClosed get() = isCloseGift
val LiveRoomData.isOnlineNumberHidden get() = isHideOnlineNumber
val LiveRoomData.isStudioLive get() = isStudio
/**
 * These JvmNames keep each getter function apart from the extension property getters above and the
 * plain-argument forms below.
 */
@JvmName("roomIdOf") fun LiveRoomData.getRoomId() = roomIdValue
@JvmName("uidOf") fun LiveRoomData.getUid() = userId
@JvmName("anchorUidOf") fun LiveRoomData.getAnchorUid() = anchorUid
@JvmName("areaIdOf") fun LiveRoomData.getAreaId() = areaId
@JvmName("parentAreaIdOf") fun LiveRoomData.getParentAreaId() = parentId
@JvmName("achievementLevelOf") fun LiveRoomData.getAchievementLevel() = guardAchievementLevel
fun LiveRoomData.isLive() = isOnline
@JvmName("roomIdIn") fun getRoomId(data: LiveRoomData) = data.roomIdValue
@JvmName("uidIn") fun getUid(data: LiveRoomData) = data.userId
@JvmName("anchorUidIn") fun getAnchorUid(data: LiveRoomData) = data.anchorUid
@JvmName("areaIdIn") fun getAreaId(data: LiveRoomData) = data.areaId
@JvmName("parentAreaIdIn") fun getParentAreaId(data: LiveRoomData) = data.parentId
@JvmName("achievementLevelIn") fun getAchievementLevel(data: LiveRoomData) = data.guardAchievementLevel
@JvmName("studioLiveIn") fun isStudioLive(data: LiveRoomData) = data.isStudio
/**
 * True only when the room's switch info closes gifts; absent room info gives false.
 */
fun shouldHideGiftEntrance(data: LiveRoomData) = data.isCloseGift
fun shouldHideOnlineNumber(data: LiveRoomData) = data.isHideOnlineNumber
// The viewer is the room's anchor.
fun isAnchorSelf(data: LiveRoomData) = data.anchorUid != 0L && data.anchorUid == data.userId
/**
 * Keeps the default of checkLogined: logged-out callers get the login request unless they pass
 * false.
 */
fun LiveRoomBaseViewModel.checkLogin(showLogin: Boolean = true) = checkLogined(showLogin)
@JvmName("checkLoginOf") fun checkLogin(viewModel: LiveRoomBaseViewModel, showLogin: Boolean = true) = viewModel.checkLogined(showLogin)
@JvmName("postEventTo") fun postEvent(viewModel: LiveRoomBaseViewModel, event: Any) = viewModel.postEvent(event)
@JvmName("postBackgroundEventTo") fun postBackgroundEvent(viewModel: LiveRoomBaseViewModel, event: Any) = viewModel.postBackgroundEvent(event)
@JvmName("postKeyValueTo") fun postKeyValue(viewModel: LiveRoomBaseViewModel, key: String, value: Serializable) = viewModel.postKeyValue(key, value)
@JvmName("showToastOf") fun showToast(viewModel: LiveRoomBaseViewModel, @StringRes stringId: Int) = viewModel.showToast(stringId)
@JvmName("showToastOf") fun showToast(viewModel: LiveRoomBaseViewModel, message: String?) = viewModel.showToast(message)
/**
 * True in teenager mode, read through appDisabled.
 */
fun isTeenagersMode(viewModel: LiveRoomBaseViewModel) = viewModel.appDisabled
fun LiveRoomBaseViewModel.isLiveEnabled() = appDisabled
fun reportPageVisit(viewModel: LiveRoomBaseViewModel) = viewModel.reportRoomShow()
