/*
 * Binds one NorraRiaV2 to its card: fills the LiveAreaVideoCard, sends the show report at most
 * once per item, and installs a click handler that shares the same CardReportAction.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home

import android.support.v7.widget.RecyclerView
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaV2
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveAreaVideoCard

internal object CardBinder : (RecyclerView.ViewHolder, NorraRiaV2) -> Unit {

    override fun invoke(holder: RecyclerView.ViewHolder, item: NorraRiaV2) {
        val reportEvent = CardReportAction(holder, item)
        val view = holder.itemView as LiveAreaVideoCard
        view.bind(item)
        // The flag lives on the item, not the holder, so rebinding a recycled card to the same
        // item sends no second show report.
        if (!item.mHasReported) {
            item.mHasReported = true
            //first show data report
            reportEvent(false)
        }

        view.setCardClick(CardClickHandler(view, item, reportEvent))
    }
}
