/*
 * Loads the teen-mode room list for the fragment, 20 rooms per request, using PagePresenter's
 * paging flow. It routes each response by respCode: 0 sends the list to onListLoaded, and any
 * other code sends the message and picture to onLiveRoomInfo.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home

import android.os.Build
import app.player.NetworkUtils4
import com.bilibili.base.BiliContext
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTeenagersHomePage
import com.bilibili.norraria.videoliveplayer.ui.live.base.presenter.LoadErrorCallback
import com.bilibili.norraria.videoliveplayer.ui.live.base.presenter.LiveRoomCallback
import com.bilibili.norraria.videoliveplayer.ui.live.base.presenter.PagePresenter
import com.bilibili.norraria.videoliveplayer.ui.utils.PlayUrlQualityConfig
import com.bilibili.okretro.ApiCallback

/**
 * The view is cast to LoadErrorCallback, so a view without that interface throws
 * ClassCastException here.
 */
class LiveHomeTeenagerPresenter(view: LiveRoomCallback) : PagePresenter<NorraRiaTeenagersHomePage, LiveRoomCallback>(view as LoadErrorCallback) {

    override fun checkHasNext(result: NorraRiaTeenagersHomePage): Boolean {
        // With count 45, page 2 gives 45 > 40, so more remain; page 3 gives 45 > 60, which is
        // false.
        return result.count > page * 20
    }

    override fun doLoad(pageNum: Int, callback: ApiCallback<NorraRiaTeenagersHomePage>) {
        val quality = PlayUrlQualityConfig.getQuality(BiliContext.application)
        LiveApiClient.getInstance().getTeenRoomList("online", 20, pageNum, "android", "android", 1.toString(), quality, Build.DEVICE, callback)
    }

    override fun onDataLoaded(data: NorraRiaTeenagersHomePage) {
        cachedTeenagerMode = NetworkUtils4.getNetworkType(BiliContext.application)
        if (data.respCode == 0) {
            typedView?.onListLoaded(data.list)
        } else {
            typedView?.onLiveRoomInfo(data.respMsg, data.respPic)
        }
    }

    companion object {
        /**
         * Shared by every instance; each loaded response overwrites it with the current network
         * type.
         */
        private var cachedTeenagerMode = -1
    }
}
