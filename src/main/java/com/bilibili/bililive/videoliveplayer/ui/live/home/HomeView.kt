package com.bilibili.bililive.videoliveplayer.ui.live.home

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage

/** The live home page as its presenter (LiveHomePresenter) drives it: LiveHomeFragment. */
interface HomeView {
    fun bindHomeData(data: NorraRiaHomePage)

    fun removeRoomsInfo(info: ModuleRoomsItem)

    fun refreshRooms(oldInfo: ModuleRoomsItem, newData: NorraRiaHomePage.ModuleRooms)

    fun showRecommendPage()

    fun showMessageDialog(message: String)

    fun onRefreshingChanged(refreshing: Boolean)

    fun isPageDestroyed(): Boolean

    fun runAfterFirstDraw(callback: () -> Unit)

    fun isUserVisible(): Boolean

    fun subscribeCard(index: Int, info: NorraRiaHomePage.Card)
}
