package com.bilibili.bililive.videoliveplayer.ui.live.home

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage

/** Where the live home page comes from (the API: HomePageRemoteSource). */
interface HomePageSource {
    fun fetchHomePage(timeUpdated: Int, version: Int, lastTianmaGroup: Int, callback: ResultCallback<NorraRiaHomePage>)
}
