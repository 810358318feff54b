/*
 * Handles a tap on a bound card by opening the live room of the item captured at bind time, with
 * AllLivePresenter.lastAreaId, and then sending the click report.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaV2
import com.bilibili.bililive.videoliveplayer.ui.live.alllive.AllLivePresenter
import com.bilibili.bililive.videoliveplayer.ui.live.area.AreaVideoListFragment
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveAreaVideoCard

internal class CardClickHandler(private val view: LiveAreaVideoCard,
                                private val item: NorraRiaV2, private val reportEvent: CardReportAction) : (NorraRiaV2) -> Unit {

    override fun invoke(clicked: NorraRiaV2) {
        AreaVideoListFragment.openLiveRoom(view.context, item, 24013, AllLivePresenter.lastAreaId)
        // Passing true makes CardReportAction send the item's clickCallback instead of its
        // showCallback.
        reportEvent(true)//report
    }
}
