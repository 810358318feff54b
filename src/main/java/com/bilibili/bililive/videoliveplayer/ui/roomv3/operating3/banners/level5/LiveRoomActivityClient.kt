/*
 * Keeps the level-500 activity banner in a live room up to date and handles what users do with it.
 * It finds or creates a Level5BannerView through the operation manager, then feeds it activity
 * items, gold box items and red notice icons. A listener on the view reacts to slides, clicks,
 * closes and the list becoming empty. Gold box handling depends on login state: a logged-in user
 * gets a LiveGoldBoxStatusScheduler that keeps rewriting the box title, and a logged-out user gets
 * a fixed prompt title. Clicks are forwarded to other view models found in the root view model's
 * map, and a missing model throws IllegalStateException.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.operating3.banners.level5


import com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.banners.level5.Level5BannerView
import app.player.LiveLog
import app.player.R
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBannerRedNotice
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaActivityBannerInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.LiveActivityBannerItem
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BannerRedNotice
import com.bilibili.norraria.videoliveplayer.net.beans.livebox.BiliLiveboxStatus
import com.bilibili.norraria.videoliveplayer.net.beans.livebox.LiveGoldLotteryAward
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.UrlRequest
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.checkLogin
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAnchorUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getPkIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenStatusParams
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomRootViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.hybrid.LiveRoomHybridViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.box.LiveGoldBoxStatusScheduler
import com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.box.LiveGoldLotteryWinDialog
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.LiveRoomOperationManager
import com.bilibili.bililive.videoliveplayer.ui.roomv3.operating3.LiveRoomOperationViewModelV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.reportBannerShow
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operation.LiveRoomOperationViewModel
import tv.danmaku.android.log.BLog

/**
 * The operation manager owns the banner container and the activity, and the root view model
 * supplies login state, reporting parameters and sibling view models.
 */
class LiveRoomActivityClient(
    private val operationManager: LiveRoomOperationManager,
    private val rootViewModel: LiveRoomRootViewModel
) : LogTagProvider {

    /**
     * The only mutable state, shared by the gold box start, close and dismiss paths. It is
     * replaced only when a box with rounds starts, and dispose does not clear the reference.
     */
    private var lotteryBoxController: LiveGoldBoxStatusScheduler? = null

    override val logTag: String
        get() = "LiveRoomActivityClient"

    /**
     * A null or empty list returns early, so no view is created and an existing banner keeps its
     * items. The flip interval is passed on unchanged.
     */
    fun setUpActivityBanner(bannerInfo: NorraRiaActivityBannerInfo) {
        val list = bannerInfo.list
        if (!list.isNullOrEmpty()) {
            val interval = bannerInfo.flipingInterval
            getOrCreateBannerView().setBannerData(list, interval)
            if (LiveLog.isLevelEnabled(3)) {
                BLog.i(logTag, "setUpActivityBanner size: ${list.size}")
            }
        }
    }

    /**
     * Level 500 is the same key that onBannersEmpty removes. The listener is attached only to a
     * view created here. The safe cast means any non-Level5BannerView at level 500 is treated as
     * absent, so a new view is added.
     */
    private fun getOrCreateBannerView(): Level5BannerView {
        var bannerView = operationManager.findBannerByLevel(500) as? Level5BannerView

        if (bannerView == null) {
            bannerView = Level5BannerView(operationManager.activity)
            operationManager.addBanner(bannerView)
            bannerView.bannerActionListener = bannerListener
        }

        return bannerView
    }

    /**
     * Unlike getOrCreateBannerView, this never creates a view. Removal, title updates and icon
     * updates therefore do nothing when no banner is shown.
     */
    private fun findBannerView(): Level5BannerView? {
        return operationManager.findBannerByLevel(500) as? Level5BannerView
    }

    /**
     * A single item can create the banner view, even when setUpActivityBanner was never called.
     */
    fun updateActivityBanner(bannerItem: LiveActivityBannerItem) {
        getOrCreateBannerView().updateBannerItem(bannerItem)
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, "updateActivityBanner id: ${bannerItem.id}")
        }
    }

    fun removeActivityBanner(id: Long) {
        findBannerView()?.removeBannerById(id)
    }

    /**
     * 通过LiveRoomOperationViewModel打开面板，url为空时不处理
     */
    private fun openPanelViaRouter(url: String) {
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, "openPanelViaRouter,url is:$url, will be success:${url.isNotEmpty()}")
        }
        if (url.isNotEmpty()) {
            // The lookup is by class. An absent or wrong-typed entry throws, but only for a
            // non-empty url.
            val operationViewModel = rootViewModel.viewModelMap[LiveRoomOperationViewModel::class.java]
            if (operationViewModel is LiveRoomOperationViewModel) {
                operationViewModel.operationViewClickedEvent.setValueSafely(url)
            } else {
                throw IllegalStateException(
                    LiveRoomOperationViewModel::class.java.name + " was not injected !"
                )
            }
        }
    }

    /**
     * The earlier scheduler is disposed in both branches, so after a logged-out update no
     * scheduler is left running.
     */
    fun addOrUpdateGoldBoxBanner(goldBox: BiliLiveboxStatus) {
        //释放掉之前的宝箱抽奖任务
        lotteryBoxController?.dispose()
        // Login state is read at call time, so a later login does not restart the lottery until
        // this method runs again.
        if (rootViewModel.roomData.isLogin.value) {
            //已经登录，添加活动banner
            addGoldBoxBanner(goldBox)
            //开启宝箱抽奖任务
            startGoldBoxLottery(goldBox)
            if (LiveLog.isLevelEnabled(3)) {
                BLog.i(logTag, "addOrUpdateGoldBoxBannerOfLogin")
            }
        } else {
            //未登录，添加提示的VIew,最后再点击处处理界面的登录的逻辑
            addUnloginGoldBoxBanner(goldBox)
            if (LiveLog.isLevelEnabled(3)) {
                BLog.i(logTag, "addOrUpdateGoldBoxBannerOfUnLogin")
            }
        }
    }

    private fun addGoldBoxBanner(status: BiliLiveboxStatus) {
        val item = status.createActivityBannerItem()
        getOrCreateBannerView().updateBannerItem(item)
    }

    private fun startGoldBoxLottery(status: BiliLiveboxStatus) {

        // With no rounds no new scheduler is created, and the caller has already disposed the old
        // one. The box keeps the title it was created with.
        if (status.roundList.isNullOrEmpty()) return

        // Each tick's title is applied only while the activity is not finishing. It targets
        // status.activityId, so if that box was closed in the meantime the lookup finds nothing
        // and the update is skipped.
        lotteryBoxController = LiveGoldBoxStatusScheduler(status) {
            if (!operationManager.activity.isFinishing) {
                updateGoldBoxTitleIfExist(it, status.activityId)
            }
        }
        lotteryBoxController?.start()
    }

    //更新宝箱的抽奖文案，如果存在宝箱的话
    private fun updateGoldBoxTitleIfExist(title: String, goldBoxId: Long) {
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, "updateGoldBoxTitleIfExistBanner(), title:$title, goldBoxId:$goldBoxId")
        }
        val bannerView = findBannerView()
        val goldBoxItem = bannerView?.findGoldBoxById(goldBoxId)
        // The found item is changed in place and then passed back to the view so the new title is
        // shown.
        if (goldBoxItem != null) {
            goldBoxItem.title = title
            bannerView?.updateBannerItem(goldBoxItem)
        }
    }

    private fun addUnloginGoldBoxBanner(status: BiliLiveboxStatus) {
        val item = status.createActivityBannerItem()
        // The prompt string replaces whatever title createActivityBannerItem produced. The login
        // itself is started later, by handleGoldBannerClick.
        val text = operationManager.activity.getString(R.string.live_box_unlogin_text)
        item.title = text
        getOrCreateBannerView().updateBannerItem(item)
    }

    fun showGoldLotteryAward(award: LiveGoldLotteryAward) {
        LiveGoldLotteryWinDialog.show(operationManager.activity, award)
    }

    /**
     * This property is set at construction, before any public method can call
     * getOrCreateBannerView, so new views always get a non-null listener.
     */
    private val bannerListener: Level5BannerView.BannerActionListener = object : Level5BannerView.BannerActionListener {

        override fun onBannerSlide(item: LiveActivityBannerItem, position: Int) {

            // Show reporting uses LiveRoomOperationViewModelV3, while non-gold clicks go through
            // LiveRoomOperationViewModel. Each one must be in the map for its own path.
            val operationViewModel = rootViewModel.viewModelMap[LiveRoomOperationViewModelV3::class.java]
            if (operationViewModel is LiveRoomOperationViewModelV3) {
                operationViewModel.reportBannerShow(item, position)
            } else {
                throw IllegalStateException(
                    LiveRoomOperationViewModelV3::class.java.name + " was not injected !"
                )
            }

        }

        // The whole level-500 banner is removed once its last item is gone. A later add creates a
        // fresh view through getOrCreateBannerView.
        override fun onBannersEmpty() {
            operationManager.removeBannerByLevel(500)
            if (LiveLog.isLevelEnabled(3)) {
                BLog.i(logTag, "onChangeEmpty")
            }
        }

        override fun onBannerClick(item: LiveActivityBannerItem, position: Int) {
            // For a gold box the click is reported even when the user is logged out and only a
            // login prompt follows.
            if (item.isGoldBox) {
                //金币宝箱
                handleGoldBannerClick(item.jumpUrl)
                reportFreeBoxClick()
                if (LiveLog.isLevelEnabled(3)) {
                    BLog.i(logTag, "onBannerClicked ,item type is gold banner, itemId: ${item.id}")
                }
            } else {
                openPanelViaRouter(item.jumpUrl)
                // The icon is cleared only on this view, and only after openPanelViaRouter
                // returns. If the router throws, the icon stays.
                if (item.redNoticeUrl.isNotEmpty()) {
                    //点击打开后清除图标
                    findBannerView()?.updateRedNoticeUrl(item.id, "")
                }

                // The zero-based position is reported one-based, so the first banner at position 0
                // is sent as 1. ifbubble is always 0 here.
                LiveEventReporter.reportCommonEvent(
                    "room_specialactivity_click",
                    rootViewModel.buildReporterMap(getScreenStatusParams())
                        .addParams("position", (position + 1))
                        .addParams("ifbubble", 0),
                    false
                )
                //粉色按钮导流混战的打开面板，额外上报
                showChaosFightInfoCard(item)
                if (LiveLog.isLevelEnabled(3)) {
                    BLog.i(logTag, "onBannerClicked openPanelViaRouter url: ${item.jumpUrl}")
                }
            }
        }

        override fun onBannerClose(item: LiveActivityBannerItem) {
            // A close on an item that is not closeable is ignored completely, with no removal and
            // no log.
            if (item.isCloseable()) {
                //成功关闭
                removeActivityBanner(item.id)
                if (LiveLog.isLevelEnabled(3)) {
                    BLog.i(logTag, "onCloseButtonClicked id: ${item.id}")
                }
                // Only a gold box stops the scheduler. Closing other items leaves a running box
                // lottery alone.
                if (item.isGoldBox) {
                    //如果关闭的是宝箱，则取消定时抽奖任务
                    lotteryBoxController?.dispose()
                }
            }
        }
    }

    /**
     * 处理金币宝箱的点击
     */
    private fun handleGoldBannerClick(jumpUrl: String) {
        // Login is checked at click time. A box shown with the logged-out prompt therefore opens
        // its jump url once the user has logged in, even before the box is rebuilt. An empty url
        // is only logged.
        if (rootViewModel.roomData.isLogin.value) {
            //跳转到抽奖页面
            if (jumpUrl.isEmpty()) {
                if (LiveLog.isLevelEnabled(1)) {
                    BLog.e(logTag, "onGoldBannerClicked,but jump url is empty")
                }
            } else {
                val hybridViewModel = rootViewModel.viewModelMap[LiveRoomHybridViewModel::class.java]
                if (hybridViewModel is LiveRoomHybridViewModel) {
                    hybridViewModel.dispatchUriEvent.setValueSafely(UrlRequest(jumpUrl))
                } else {
                    throw IllegalStateException(
                        LiveRoomHybridViewModel::class.java.name + " was not injected !"
                    )
                }
            }
        } else {
            //未登录，再次触发登录
            checkLogin(rootViewModel, true)
        }
    }

    private fun reportFreeBoxClick() {
        LiveEventReporter.reportCommonEvent(
            "freebox_click",
            rootViewModel.buildReporterMap(getScreenStatusParams(), getPkIdParams())
                .addParams("boxtype", "hand"),
            false
        )
    }

    private fun showChaosFightInfoCard(item: LiveActivityBannerItem) {
        // This is a plain substring test on the jump url and adds one extra report. Navigation has
        // already been handled by openPanelViaRouter.
        if (item.jumpUrl.contains("live-app-battle/u-anchor")) {
            val reporter = rootViewModel
                .buildReporterMap()
                .addParams("ruid", rootViewModel.roomData.getAnchorUid())
                .addParams("from", "pink_other")
            LiveEventReporter.reportCommonEvent("chaosfight_infocard_show", reporter)
        }
    }

    /**
     * Stops only the title scheduler. The gold box item stays in the banner.
     */
    fun dismissLotteryBox() {
        lotteryBoxController?.dispose()
    }

    fun updateBannerRedNotices(arrayList: ArrayList<BannerRedNotice>) {
        for (redNotice in arrayList) {
            // Notices with bannerId 0 are skipped. Disabled notices are skipped as well and do not
            // clear an icon already shown.
            if (redNotice.bannerId != 0L && redNotice.isIconEnable) {
                updateBannerIcon(redNotice.bannerId, redNotice.icon)
            }
        }
    }

    fun updateRevenueRedNotice(bannerRedNotice: NorraRiaBannerRedNotice) {
        // Any other notice type is ignored.
        if (bannerRedNotice.type == "revenue_banner") {
            updateBannerIcon(bannerRedNotice.id, bannerRedNotice.icon)
        }
    }

    /**
     * Does nothing when no banner view exists.
     */
    private fun updateBannerIcon(id: Long, icon: String) {
        findBannerView()?.updateRedNoticeUrl(id, icon)
    }

}
