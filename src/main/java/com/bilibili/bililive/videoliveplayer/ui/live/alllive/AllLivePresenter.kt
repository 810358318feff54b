/*
 * Loads the all-live room list in pages of 30 for one order and hands each page's rooms to the
 * view. Before handing them on, it records the network type in lastAreaId, which card clicks later
 * pass to openLiveRoom.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.alllive

import app.player.NetworkUtils4 as NetworkUtils
import com.bilibili.base.BiliContext
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAreaPage
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaV2
import com.bilibili.bililive.videoliveplayer.ui.live.area.LiveOrderV2
import com.bilibili.norraria.videoliveplayer.ui.live.base.presenter.ListDataCallback
import com.bilibili.norraria.videoliveplayer.ui.live.base.presenter.PagePresenter
import com.bilibili.norraria.videoliveplayer.ui.utils.PlayUrlQualityConfig
import com.bilibili.okretro.ApiCallback

/**
 * 全部直播列表的分页加载
 */
class AllLivePresenter(val order: LiveOrderV2, view: ListDataCallback<in NorraRiaV2>) : PagePresenter<NorraRiaAreaPage, ListDataCallback<in NorraRiaV2>>(view) {
    companion object {
        // 列表加载完成时记录的网络类型
        var lastAreaId = -1
            private set
    }

    override fun checkHasNext(result: NorraRiaAreaPage): Boolean {
        // The 30 must match the page size in doLoad: with 65 rooms, page 2 gives 65 > 60, so more
        // remain, while page 3 gives 65 > 90, which is false.
        return result.count > page * 30
    }

    override fun doLoad(pageIndex: Int, callback: ApiCallback<NorraRiaAreaPage>) {
        val cache = PlayUrlQualityConfig.getQuality(BiliContext.application)
        LiveApiClient.getInstance().getAreaRoomList(0, 0, order.value, pageIndex, 30, cache, callback)
    }


    override fun onDataLoaded(data: NorraRiaAreaPage) {
        val context = BiliContext.application
        // Written before the view receives the list, so cards bound from this page see the network
        // type of this load.
        lastAreaId = NetworkUtils.getNetworkType(context)
        typedView?.onListLoaded(data.list)

    }
}
