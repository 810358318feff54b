/*
 * Sends one card event for a bound item in two ways: as a tracked event tagged "teenager", and as
 * a server notice through LiveApiClient. The Boolean chooses click (true) or show (false).
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home

import android.support.v7.widget.RecyclerView
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaV2
import com.bilibili.bililive.videoliveplayer.report.tracking.LiveHomeCardEvent

internal class CardReportAction(private val holder: RecyclerView.ViewHolder, private val item: NorraRiaV2) : (Boolean) -> Unit {

    override fun invoke(click: Boolean) {
        // adapterPosition is zero-based, so the third card in the list reports position 3.
        val teenageMessage = LiveHomeCardEvent.Message.getTeenageMessage(item, holder.adapterPosition + 1)
        reportCardAction(buildCardEvent(teenageMessage, click, moduleId = item.sessionId), "teenager")
        val callback = if (click) item.clickCallback else item.showCallback
        LiveApiClient.getInstance().noticeCardCallback(callback)
    }
}
