/*
 * Loads a category's tags and its paged room list for one parent area and area. getLoader fetches
 * the tags on its own, outside the paging cycle, and hands them to the view. The paging base class
 * drives doLoad, checkHasNext and onDataLoaded for the list, and each page is filtered by the
 * view's selected tag, sort type and category type.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.area


import com.bilibili.bililive.videoliveplayer.ui.live.area.AreaCategoryView
import app.player.LiveLog
import com.bilibili.base.BiliContext
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAreaCategoryList
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAreaCategoryTag
import com.bilibili.norraria.videoliveplayer.ui.live.base.presenter.PagePresenter
import com.bilibili.norraria.videoliveplayer.ui.utils.PlayUrlQualityConfig
import com.bilibili.okretro.ApiCallback
import tv.danmaku.android.log.BLog

/**
 * 二级分区具体到某个分类（例如网游、单机）的tag
 */
class CategoryTagPresenter(
    private var parentAreaId: Long,
    private var areaId: Long,
    view: AreaCategoryView
) : PagePresenter<NorraRiaAreaCategoryList, AreaCategoryView>(view) {

    fun getLoader(): Unit {
        LiveApiClient.getInstance().getCategoryTags(
            parentAreaId, areaId,
            object : ApiCallback<NorraRiaAreaCategoryTag>() {
                override fun onDataSuccess(tag: NorraRiaAreaCategoryTag?) {
                    // At level 3, logs every tag name followed by a comma; a null result logs an
                    // empty list.
                    if (LiveLog.isLevelEnabled(3)) {
                        BLog.i(TAG, "getCategoryTags tags = ${buildString {
                        tag?.categoryTags?.forEach {
                            append(it.name).append(",")
                        }
                    }}")
                    }
                    // A null result is dropped, so the view only hears of tags that arrived.
                    tag?.run { typedView?.onCategoryTagLoaded(tag) }
                }

                override fun onError(e: Throwable?) {
                    // Errors are only logged. The view is not told, so it keeps whatever tags it
                    // already had.
                    if (LiveLog.isLevelEnabled(1)) {
                        if (e == null) {
                            BLog.e(TAG, "LiveVideoCategoryPresenter onError")
                        } else {
                            BLog.e(TAG, "LiveVideoCategoryPresenter onError", e)
                        }
                    }
                }
            })
    }

    override fun checkHasNext(result: NorraRiaAreaCategoryList): Boolean {
        // Same rule as the area list: there are more pages while count is above page times 30.
        return result.count > page * PAGE_SIZE
    }

    override fun doLoad(
        pageIndex: Int,
        callback: ApiCallback<NorraRiaAreaCategoryList>,
    ) {
        val quality = PlayUrlQualityConfig.getQuality(BiliContext.application())
        // selectedId, sortType and categoryType are read from the view at each load, so a change
        // takes effect on the next page fetched. With no view attached, no request is sent.
        typedView?.run {
            LiveApiClient.getInstance().getCategoryList(
                parentAreaId, areaId,
                selectedId,
                sortType,
                categoryType,
                pageIndex,
                PAGE_SIZE,
                quality, callback);
        }
    }

    override fun onDataLoaded(data: NorraRiaAreaCategoryList) {
        typedView?.onCategoryLoaded(data)
    }

    companion object {
        private const val TAG = "LiveVideoCategoryPresenter"
        private const val PAGE_SIZE = 30
    }

}
