/*
 * Loads the child areas of a parent area through LiveApiClient and hands the result to the view.
 * Every call on view is null-checked, so if view becomes null before the response arrives, the
 * response is dropped.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.area


import com.bilibili.bililive.videoliveplayer.ui.live.area.SubAreaView
import app.player.LiveLog
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaNewArea
import com.bilibili.okretro.ApiCallback

class LiveAreaVideoListPresenter( var view: SubAreaView?) {

    fun loadSubAreas(areaId: Long) {
        // Loading is switched off only on success, and onError leaves it to the view's refresh.
        view?.setLoading(true)
        LiveApiClient.getInstance().getAreaListByParentId(areaId, 0, object : ApiCallback<List<NorraRiaNewArea.SubArea>>() {
            override fun onSuccess(data: List<NorraRiaNewArea.SubArea>?) {
                // The message lists each sub-area name followed by a comma, and a null list logs
                // an empty string.
                LiveLog.logInfo("LiveAreaVideoListPresenter") {
                    val builder = StringBuilder()
                    data?.forEach { area -> builder.append(area.name).append(",") }
                    builder.toString()
                }
                // A null list is passed on unchanged to showSubAreas.
                view?.showSubAreas(data)
                view?.setLoading(false)
            }

            override fun onError(throwable: Throwable) {
                view?.refresh()
            }
        })
    }
}
