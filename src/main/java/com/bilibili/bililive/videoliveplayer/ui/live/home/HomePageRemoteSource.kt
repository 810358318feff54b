/*
 * Fetches the live home page through LiveApiClient, adding the application's density name to the
 * caller's parameters. HomePageCallback passes success and error straight on to the caller's
 * ResultCallback, and it reports itself canceled once that callback says it is destroyed.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home

import com.bilibili.base.BiliContext
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import com.bilibili.okretro.ApiCallback

class HomePageRemoteSource : HomePageSource {
    override fun fetchHomePage(timeUpdated: Int,
                               version: Int, lastTianmaGroup: Int, callback: ResultCallback<NorraRiaHomePage>) {
        // The density name is read from BiliContext.application(), so the application context must
        // be set before this runs.
        LiveApiClient.getInstance().getLiveHomePage(timeUpdated, version, LiveApiClient.getDensityName(
            BiliContext.application()
        ), lastTianmaGroup, HomePageCallback(callback))
    }

    private class HomePageCallback(callback: ResultCallback<NorraRiaHomePage>) : ApiCallback<NorraRiaHomePage>() {
        private val callback: ResultCallback<NorraRiaHomePage>

        init {
            this.callback = callback
        }

        override fun onSuccess(page: NorraRiaHomePage?) {
            callback.onSuccess(page)
        }

        override fun onError(t: Throwable) {
            callback.onError(t)
        }

        override fun isCanceled(): Boolean {
            return callback.isDestroyed()
        }
    }

}
