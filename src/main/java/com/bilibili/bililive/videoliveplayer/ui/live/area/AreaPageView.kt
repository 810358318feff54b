/*
 * Callbacks a page screen implements to get the loaded area page and activity-card updates by
 * position, and to supply its optional sort type.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.area

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAreaPage
import com.bilibili.norraria.videoliveplayer.ui.live.base.presenter.LoadErrorCallback

interface AreaPageView : LoadErrorCallback {
    fun onPageLoaded(page: NorraRiaAreaPage)
    fun onActivityCardUpdated(pos: Int, current: NorraRiaAreaPage.ActivityCard)
    val sortType: String?
}
