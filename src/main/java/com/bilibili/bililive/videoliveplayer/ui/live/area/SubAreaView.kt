/*
 * Screen contract that gets a possibly null list of sub-areas to show, and also takes the refresh
 * and loading callbacks of its parent interfaces.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.area

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaNewArea
import com.bilibili.norraria.videoliveplayer.ui.live.base.presenter.LoadingCallback
import com.bilibili.norraria.videoliveplayer.ui.live.base.presenter.Refreshable

interface SubAreaView : Refreshable, LoadingCallback {
    fun showSubAreas(areas: List<NorraRiaNewArea.SubArea>?)
}
