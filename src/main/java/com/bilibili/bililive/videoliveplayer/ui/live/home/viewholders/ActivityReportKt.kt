/*
 * Reports an activity card's click or first-bind exposure to home-page card tracking. The public
 * entry forwards to a private helper that builds the message from the activity data, stamps it
 * with the presenter's current refresh id and sends it under the "activity" label.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import com.bilibili.bililive.videoliveplayer.report.tracking.LiveHomeCardEvent
import com.bilibili.norraria.videoliveplayer.ui.live.home.LiveHomePresenter
import com.bilibili.bililive.videoliveplayer.ui.live.home.buildCardEvent
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportCardAction

/**
 * Callers in this package pass true from a click listener and false on first bind; extraInfo is
 * forwarded unchanged and defaults to null.
 */
fun reportActivity(data: NorraRiaHomePage.ActivityData, isClick: Boolean, extraInfo: String? = null) {
    sendActivityReport(data, isClick, extraInfo)
}

private fun sendActivityReport(data: NorraRiaHomePage.ActivityData, isClick: Boolean, extraInfo: String?) {
    val message = LiveHomeCardEvent.Message.getHomeActivityReportMessage(data)
    reportCardAction(
            buildCardEvent(message, isClick, LiveHomePresenter.refreshId, extraInfo),
            "activity"
    )
}
