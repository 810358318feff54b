/*
 * Drives one live area's room list and its activity cards. The paging base class calls doLoad to
 * fetch a page of rooms for the parent area and area ids with the view's current sort type,
 * checkHasNext to decide whether more pages exist, and onDataLoaded to pass each page to the view.
 * onSubscribeClick works beside paging: it flips an activity card's subscribe state on the server
 * and updates that card in place, or reloads the page for some error codes. Each step reads the
 * view through typedView and skips its work when no view is attached.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.area


import com.bilibili.bililive.videoliveplayer.ui.live.area.AreaPageView
import app.player.BiliApiCallback
import app.player.LiveLog
import app.player.NetworkUtils4
import app.player.ResourceIds6
import app.player.ToastUtils
import com.bilibili.api.BiliApiException
import com.bilibili.base.BiliContext
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAreaPage
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage.Card
import com.bilibili.norraria.videoliveplayer.ui.live.base.presenter.PagePresenter
import com.bilibili.norraria.videoliveplayer.ui.utils.PlayUrlQualityConfig
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveActivityCardViewFlipper
import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.GeneralResponse
import java.io.IOException
import retrofit2.HttpException
import tv.danmaku.android.log.BLog

class AreaPagePresenter(
    private var parentAreaId: Long,
    private var areaId: Long,
    areaPageView: AreaPageView?
) : PagePresenter<NorraRiaAreaPage, AreaPageView>(areaPageView) {

    /**
     * 点击ActivityCard的订阅/提醒
     *
     * @param index this card's index at list
     * @param activityCard an ActivityCard of the given index
     */
    fun onSubscribeClick(index: Int, activityCard: NorraRiaAreaPage.ActivityCard) {
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, "onSubscribeClick index= " + index + ", status = " + activityCard.activityStatus)
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(TAG, "onSubscribeClick index= " + index + ", status = " + activityCard.activityStatus)
        }
        // The requested status is the card's current one inverted, so status 1 sends 2. Any status
        // other than 1 or 2 gives -1, and then no request is made and the busy flag is cleared.
        val result = invertSortType(activityCard.activityStatus)
        if (-1 == result) {
            activityCard.isNetWorking = false
            return
        }
        // Marks the card busy while the request is in flight; onData and onError both reset it.
        activityCard.isNetWorking = true
        LiveApiClient.getInstance().postHomeSubscription(
            activityCard.activityAid, activityCard.activityType, result,
            object : BiliApiCallback<Card>() {

                override fun onResponse(bean: GeneralResponse<Card>?) {
                    super.onResponse(bean)
                    if (bean != null) {
                        // Every non-null response shows its server message as a short toast,
                        // whether or not it carries data.
                        ToastUtils.showShort(BiliContext.application(), bean.message)
                    }
                }

                override fun onData(data: Card?) {
                    activityCard.isNetWorking = false
                    if (data == null) {
                        if (LiveLog.isForceLog()) {
                            BLog.d(TAG, "postUserSubscription data == null")
                        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                            BLog.i(TAG, "postUserSubscription data == null")
                        }

                    } else {
                        if (LiveLog.isLevelEnabled(3)) {
                            BLog.i(TAG, "postUserSubscription data.activityStatus = " + data.activityStatus)
                        }
                        activityCard.buttonText = data.buttonText
                        // Only statuses 1 and 2 are copied onto the card. Any other value keeps
                        // the old status, but the new button text is still applied and the view is
                        // still notified.
                        when (data.activityStatus) {
                            1 -> activityCard.activityStatus = 1
                            2 -> activityCard.activityStatus = 2
                            else -> {
                            }
                        }
                        typedView?.onActivityCardUpdated(index, activityCard)
                    }
                }

                override fun onError(t: Throwable, data: Card?) {
                    if (LiveLog.isLevelEnabled(1)) {
                        BLog.e(TAG, "postUserSubscription onError", t)
                    }
                    activityCard.isNetWorking = false
                    // Every api error shows its message. Errors whose code is in
                    // LiveActivityCardViewFlipper.activityIds also reload the whole page through
                    // refresh(). HTTP and IO failures get fixed network strings, and any other
                    // throwable shows nothing.
                    if (t is BiliApiException) {
                        if (LiveActivityCardViewFlipper.activityIds.contains(t.mCode)) {
                            refresh()
                        }
                        ToastUtils.showLong(BiliContext.application(), t.message)
                    } else if (t is HttpException) {
                        ToastUtils.showShort(BiliContext.application(), ResourceIds6.Strings.network_unavailable)
                    } else if (t is IOException) {
                        ToastUtils.showShort(BiliContext.application(), ResourceIds6.Strings.no_network)
                    }

                }

                override fun isCancel(): Boolean {
                    // The view's hasMore() answers whether its page is gone; with no view left the
                    // answer is dropped too.
                    return typedView?.hasMore() ?: true
                }

            })

    }

    // toggles status 1 <-> 2; any other status yields -1
    private fun invertSortType(sortType: Int): Int {
        return when (sortType) {
            1 -> 2
            2 -> 1
            else -> -1
        }
    }

    /**
     * True while the total count exceeds the rooms covered so far. With count 75 and 30 per page,
     * page 2 covers 60 and reports more, and page 3 covers 90 and stops.
     */
    override fun checkHasNext(result: NorraRiaAreaPage): Boolean {
        return result.count > page * PAGE_SIZE
    }

    override fun doLoad(pageIndex: Int, callback: ApiCallback<NorraRiaAreaPage>) {
        val quality = PlayUrlQualityConfig.getQuality(BiliContext.application())

        // With no view attached, no request is sent and the callback never fires.
        typedView?.let {
            LiveApiClient.getInstance().getAreaRoomList(
                parentAreaId,
                areaId,
                it.sortType,
                pageIndex, PAGE_SIZE,
                quality,
                callback)
        }
    }

    override fun onDataLoaded(data: NorraRiaAreaPage) {
        // Records the network type at the time each page arrives in the shared companion field.
        // That field stays -1 until the first page of any instance loads.
        cachedRegion = NetworkUtils4.getNetworkType(BiliContext.application())
        typedView?.onPageLoaded(data)
    }

    companion object {
        private const val TAG = "LiveVideoListPresenter"
        private const val PAGE_SIZE = 30

        var cachedRegion = -1
            private set
    }
}
