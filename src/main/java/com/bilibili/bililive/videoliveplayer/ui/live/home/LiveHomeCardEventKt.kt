/*
 * Builds tracking events for live home cards and modules. Each builder calls report() on the event
 * it creates and also returns it. reportWithName only writes a debug log of the task's params,
 * URI-decoded, under a label. Module events pass a hand-built "{module_id:…;name:…}" string,
 * URI-encoded, as their params.
 */
@file:JvmName("LiveHomeCardEventKt")

package com.bilibili.bililive.videoliveplayer.ui.live.home


import com.bilibili.norraria.videoliveplayer.ui.live.home.LiveHomePresenter
import android.net.Uri
import app.player.LiveLog
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.norraria.videoliveplayer.report.tasks.BaseReportTask
import com.bilibili.bililive.videoliveplayer.report.tracking.LiveHomeCardEvent
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import java.util.Arrays

/**
 * Only click events carry sectionId; show events ignore it.
 */
fun buildCardEvent(message: LiveHomeCardEvent.Message, isClick: Boolean, position: String? = null, sectionId: String? = null, moduleId: String? = null): LiveHomeCardEvent {
    val event = if (isClick) LiveHomeCardEvent.liveCardClick().setSectionId(sectionId) else LiveHomeCardEvent.liveCardShow()
    event.fromMessage(message).setPosition(position).setSourceTag(moduleId).report()
    return event
}

fun buildSimpleCardEvent(message: LiveHomeCardEvent.Message, position: String? = null, moduleId: String? = null): LiveHomeCardEvent {
    val event = LiveHomeCardEvent.livePlayShow()
    event.fromMessage(message).setPosition(position).setSourceTag(moduleId).report()
    return event
}

/**
 * Only logs; the event was already reported when it was built.
 */
fun reportCardAction(event: LiveHomeCardEvent, actionName: String) {
    reportWithName(actionName, event)
}

private fun buildClickEvent(action: String, moduleData: String, pageInfo: String?): LiveClickEventTask {
    val eventTask = LiveClickEventTask.Builder().setEventId(action).setParams(Uri.encode(moduleData)).setExtra(pageInfo).build()
    eventTask.report()
    return eventTask
}

fun reportModuleMore(moduleInfo: NorraRiaHomePage.ModuleInfo, pageInfo: String?) {
    reportWithName("view more", buildClickEvent("live_module_more_click", "{module_id:" + moduleInfo.id + ";name:" + moduleInfo.title + "}", pageInfo))
}

fun reportModuleShow(eventData: NorraRiaHomePage.ModuleUnit) {
    // The hasReport flag makes each ModuleUnit report once, and later calls on the same object do
    // nothing. The extra field carries LiveHomePresenter.refreshId.
    if (!eventData.hasReport) {
        eventData.hasReport = true
        val moduleInfo = eventData.moduleInfo
        reportWithName("moduele-show", buildClickEvent("live_module_show", "{module_id:" + moduleInfo.id + ";name:" + moduleInfo.title + "}", LiveHomePresenter.refreshId))
    }
}

fun reportWithName(name: String?, eventTask: BaseReportTask) {
    LiveLog.logDebug("HomeEvent") { name + " → " + Uri.decode(Arrays.toString(eventTask.params)) }
}

/**
 * Sends the event through LiveEventReporter, with the id under "area_id".
 */
fun reportAreaEvent(eventId: String, id: Long) {
    val map = ReporterMap()
    map.addParams("area_id", id)
    LiveEventReporter.reportCommonEvent(eventId, map)
}
