/*
 * Contract driven by AllSubTagPresenter: loaded sub-areas arrive through showSubTags, refresh()
 * follows a failed load, and hasMore() feeds the callback's cancel check.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.tag

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaNewArea
import com.bilibili.norraria.videoliveplayer.ui.live.base.presenter.HasMore
import com.bilibili.norraria.videoliveplayer.ui.live.base.presenter.Refreshable

interface SubTagView : HasMore, Refreshable {
    fun showSubTags(subAreas: List<NorraRiaNewArea.SubArea>)
}
