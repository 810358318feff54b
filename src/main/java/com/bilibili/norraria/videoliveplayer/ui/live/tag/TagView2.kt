/*
 * View contract for a tag screen that shows top-level areas together with daily sub-areas, or a
 * sub-area list, plus separate loading, error and empty states. In showTags the area list may be
 * null, but the daily list may not.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.tag

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaNewArea
import com.bilibili.norraria.videoliveplayer.ui.live.base.presenter.LoadingCallback
import com.bilibili.norraria.videoliveplayer.ui.live.base.presenter.Refreshable

interface TagView2 : Refreshable, LoadingCallback {
    fun showTags(subAreas: List<NorraRiaNewArea>?, dailyAreas: List<NorraRiaNewArea.SubArea>)

    fun showSubTags(subAreas: List<NorraRiaNewArea.SubArea>)

    fun showLoading()

    fun hideLoading()

    fun showError()

    fun hideError()

    fun showEmpty()
}
