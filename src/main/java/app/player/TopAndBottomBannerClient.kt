/*
 * Connects a room's banner data to two banner views that the operation manager holds: a carousel
 * looked up at level 200 (top) and a single-item view looked up at level 100 (bottom). bindBanner
 * is the entry point, and each side works on its own. When a side's list is null or empty, its
 * existing view is removed. Otherwise the view is found or created, filled with items and given a
 * listener. The two listeners turn slide, click and close events into opening a panel through the
 * operation view model, removing banners, and sending report events built from the root view
 * model.
 */
package app.player

import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomBanner
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAnchorUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.pkIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.roomIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.screenStatusParams
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomRootViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.LiveRoomOperationManager
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operation.LiveRoomOperationViewModel

/**
 * @describe 负责实现 TopAndBottomBanner 的点击事件
 **/
internal class TopAndBottomBannerClient(
    private val operationManager:LiveRoomOperationManager,
    private val rootViewModel: LiveRoomRootViewModel):LogTagProvider {


     /**
      * Handles events from the top carousel for the item the view passes in.
      */
     private val topBannerListener = object :BannerView.BannerActionListener{

        override fun onBannerSlide(lBanner: NorraRiaRoomBanner.BannerItem, index: Int) {

            // The flag lives on the item object, so each item reports its show event at most once,
            // however often it slides back into view.
            if (!lBanner.isReport) {
                lBanner.isReport = true
                reportActivityShow(index)
            }

        }

        override fun onBannerClick(banner: NorraRiaRoomBanner.BannerItem) {

            LiveLog.logInfo(logTag) {
                "top banner clicked, id:${banner.id}, url:${banner.jumpUrl}"
            }
            // 打开 panel
            openPanelViaRouter(banner.jumpUrl)
            // A click sends two events: the older room_activity1_click carrying only the title,
            // and live_room_activity_click carrying the anchor id, the position and the banner id.
            reportTopBannerClick(banner.activityTitle)
            reportBannerClick("live_room_activity_click", banner)
        }

        override fun onBannerAction(banner: NorraRiaRoomBanner.BannerItem,bannerView:BannerView) {
            LiveLog.logInfo(logTag) {
                "top banner close area clicked, closeable:${banner.closeable()}, childItem:${bannerView.getChildItemCount()}"
            }
            // A tap on the close area of a non-closeable item is only logged.
            if (banner.closeable()) {
                reportTopBannerClose()
                // The report runs before removal so that indexOfBanner in reportBannerClick can
                // still find the item and give a real position.
                reportBannerClick("live_room_activity_close", banner)
                // remove banner model
               if( bannerView.getChildItemCount() <=1 ){
                    operationManager.removeBanner(bannerView)
               }else{
                   bannerView.removeBanner(banner.id)
               }

            }

        }
    }

    /**
     * Handles events from the bottom view, which shows only one item.
     */
    private val bottomBannerListener = object :RoomBottomBannerView.BannerActionListener{

        override fun onBannerClick(banner: NorraRiaRoomBanner.BannerItem) {
            LiveLog.logInfo(logTag) {
                "bottom banner clicked, id:${banner.id}, url:${banner.jumpUrl}"
            }
            // 打开 panel
            openPanelViaRouter(banner.jumpUrl)
            // Unlike the top banner, a bottom click sends a single event.
            reportBottomBannerClick(banner.activityTitle)

        }

        override fun onBannerClose(banner: NorraRiaRoomBanner.BannerItem) {
            LiveLog.logInfo(logTag) {
                "bottom banner close area clicked, closeable:${banner.closeable()}"
            }
            // Closing removes the whole level-100 view, because the bottom view holds only this
            // one item.
            if (banner.closeable()) {
                reportBottomBannerClose()
                // remove banner model (bottom level)
                operationManager.removeBannerByLevel(100)
            }
        }

    }

    override val logTag: String
        get() = "LiveTopAndBottomClientV3"

    /**
     * Each side is set up separately, so an empty top list removes the top view even when the
     * bottom still has items.
     */
    fun bindBanner(topAndBottomBanner: NorraRiaRoomBanner){
        // top
        setupTopBanner(topAndBottomBanner.top)
        // bottom
        setupBottomBanner(topAndBottomBanner.bottom)
    }

    /**
     * 设置 TopBanner
     */
    private fun setupTopBanner(banners: MutableList<NorraRiaRoomBanner.BannerItem>?) {

        // empty
        if (banners.isNullOrEmpty()) {
            // remove existing banner (top level)
            if (operationManager.hasBannerAtLevel(200)) {
                // Only a view that is already present is removed, so an empty list on first bind
                // changes nothing.
                operationManager.removeBannerByLevel(200)
                LiveLog.logInfo(logTag) {
                    "setupTopBanner, remove existing banner"
                }
            }
            return
        }
        // An existing view is reused, so a repeated bind replaces its items instead of stacking a
        // second carousel. The listener is assigned again on every bind.
        val topBannerView = getTopBannerView()
        topBannerView.setBanners(banners)
        topBannerView.bannerActionListener = topBannerListener
        LiveLog.logInfo(logTag) {
            "setupTopBanner, bannerSize:${banners.size}"
        }
    }

    /**
     * 获取TopBanner，没有就创建一个
     */
    private fun getTopBannerView ():BannerView{

        val topBanner = operationManager.findBannerByLevel(200)
        // Anything at level 200 that is not a BannerView counts as absent, and a new BannerView
        // built on the manager's activity is added.
        val topBannerView = if ( topBanner is BannerView) topBanner else {
            val newBanner = BannerView(operationManager.activity)
            operationManager.addBanner(newBanner)
            newBanner
        }
        return topBannerView
    }

    /**
     * 获取 TopBanner
     */
    private fun findTopBanner ():BannerView?{
        val topBanner = operationManager.findBannerByLevel(200)
        return if ( topBanner is BannerView) topBanner else {
            null
        }

    }

    /**
     * 更新top banner
     */
    fun updateTopBanner(bannerItem:NorraRiaRoomBanner.BannerItem){
        // Unlike getTopBannerView, this never creates a view. With no top banner present, the
        // update is skipped.
        findTopBanner()?.let {
             it.updateBanner(bannerItem)
        }
    }

    /**
     * 设置 BottomBanner
     */
    private fun setupBottomBanner(banners: MutableList<NorraRiaRoomBanner.BannerItem>?) {
        // empty
        if (banners.isNullOrEmpty()) {
            // remove existing banner (bottom level)
            if (operationManager.hasBannerAtLevel(100)) {
                operationManager.removeBannerByLevel(100)
                LiveLog.logInfo(logTag) {
                    "setupBottomBanner, remove existing banner"
                }
            }
            return
        }
        // only one
        val banner = banners[0]

        // Only banners[0] is shown, and any further items in the list are ignored.
        val bottomBannerView = getBottomBannerView()

        bottomBannerView.setBanner(banner)
        bottomBannerView.bannerActionListener = bottomBannerListener

        LiveLog.logInfo(logTag) {
            "setupBottomBanner, bannerId:${banner.id}"
        }
        // This show event is sent on every bind that has items, unlike the top banner's
        // once-per-item show report.
        LiveEventReporter.reportCommonEvent("room_activity2_show")
    }

    /**
     * Works like getTopBannerView, but at level 100 and for RoomBottomBannerView.
     */
    private fun getBottomBannerView():RoomBottomBannerView{

        val bottomBanner = operationManager.findBannerByLevel(100)
        val bottomBannerView = if ( bottomBanner is RoomBottomBannerView) bottomBanner else {
            val newBanner = RoomBottomBannerView(operationManager.activity)
            operationManager.addBanner(newBanner)
            newBanner
        }
        return bottomBannerView
    }

    // 通用上报

    private fun reportTopBannerClose() {
        // Every report here passes allowPvReport = false except reportBannerClick, which uses the
        // reporter's default.
        LiveEventReporter.reportCommonEvent(
            "room_activity1_close",
            rootViewModel.buildReporterMap(screenStatusParams, pkIdParams),
            allowPvReport = false
        )
    }

    private fun reportTopBannerClick(activityInfo: String) {
        LiveEventReporter.reportCommonEvent(
            "room_activity1_click",
            rootViewModel.buildReporterMap(screenStatusParams, pkIdParams)
                .addParams("activity", activityInfo),
            allowPvReport = false
        )
    }

    private fun reportBannerClick(action:String,banner: NorraRiaRoomBanner.BannerItem) {
        val upId = rootViewModel.roomData.getAnchorUid()
        // The position is always taken from the top view. getTopBannerView adds a new top view if
        // level 200 holds no BannerView. The reported value is the index plus one, so index 0 is
        // sent as position 1.
        val position = getTopBannerView().indexOfBanner(banner.id)
        LiveEventReporter.reportCommonEvent(
            action,
            rootViewModel.buildReporterMap(screenStatusParams, pkIdParams, roomIdParams)
                .addParams("up_id", upId)
                .addParams("position", position+1)
                .addParams("banner_id", banner.id)
                .addParams("activity", banner.activityTitle),
        )

    }

    private fun reportActivityShow(position:Int){

        // The position comes from the carousel's slide index and is shifted to start at 1,
        // matching reportBannerClick.
        LiveEventReporter.reportCommonEvent("live_room_activity_show",
            rootViewModel.buildReporterMap(screenStatusParams)
                .addParams("position", position+1),
            allowPvReport = false
        )

    }

    private fun reportBottomBannerClose() {
        LiveEventReporter.reportCommonEvent(
            "room_activity2_close",
            rootViewModel.buildReporterMap(screenStatusParams, pkIdParams),
            allowPvReport = false
        )
    }

    /**
     * The parameter holds the banner's activity title and is sent as the activity field.
     */
    private fun reportBottomBannerClick(action: String) {
        LiveEventReporter.reportCommonEvent(
            "room_activity2_click",
            rootViewModel.buildReporterMap(screenStatusParams, pkIdParams)
                .addParams("activity", action),
            allowPvReport = false
        )
    }

    /**
     * 使用路由方式打开panel
     */
    private fun openPanelViaRouter(url: String) {

        LiveLog.logInfo(logTag) {
            "openPanelViaRouter,url is:$url, will be success:${url.isNotEmpty()}"
        }
        // An empty URL is only logged. A non-empty URL is set on the operation view model's click
        // event, and whatever consumes that event opens the panel.
        if (url.isNotEmpty()) {
            // 路由
            val operationViewModel =
                rootViewModel.getViewModel(LiveRoomOperationViewModel::class.java)
            operationViewModel.operationViewClickedEvent.setValue(url)
        }
    }

}
