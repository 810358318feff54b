/*
 * Drives the live home page: it loads the home feed through a HomePageSource, passes the result to
 * a HomeView, and falls back to HomeCache when the request fails or returns no page. A refreshing
 * flag allows only one home request at a time. It is cleared through resetRefreshState after a
 * network success or once the cache read finishes. Each load gets a new refreshId, which tags the
 * page-visit, refresh-click and delayed-stay reports. tabIndex and pageIndex step through 1–4
 * between requests. register subscribes to account sign-in/out and the event bus, and unregister
 * undoes both.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.home


import android.widget.Toast
import com.bilibili.bililive.videoliveplayer.ui.live.home.HomePageRemoteSource
import com.bilibili.bililive.videoliveplayer.ui.live.home.HomePageSource
import com.bilibili.bililive.videoliveplayer.ui.live.home.HomeView
import com.bilibili.bililive.videoliveplayer.ui.live.home.ModuleRoomsItem
import com.bilibili.bililive.videoliveplayer.ui.live.home.ResultCallback
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportWithName
import android.os.SystemClock
import com.bilibili.api.BiliApiException
import com.bilibili.base.BiliContext
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage.Card
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage.ModuleRooms
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.norraria.videoliveplayer.report.tasks.LivePageVisitTask
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.live.tag.LiveAllTagActivity
import com.bilibili.norraria.videoliveplayer.ui.utils.PlayUrlQualityConfig
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveActivityCardViewFlipper
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.account.subscribe.AccountListener
import com.bilibili.lib.account.subscribe.Topic
import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.GeneralResponse
import app.player.BiliApiCallback
import app.player.EventBusHelper
import app.player.HandlerFactory
import app.player.HomeCache
import app.player.LiveLog
import app.player.NetworkUtils4
import common.ResourceIds
import app.player.ToastHelper
import java.io.IOException
import java.security.cert.CertificateException
import java.util.UUID
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.HttpException

/**
 * model defaults to HomePageRemoteSource, and any other HomePageSource can be passed in its place.
 */
class LiveHomePresenter(private val view: HomeView, private var model: HomePageSource = HomePageRemoteSource()) : LogTagProvider {

    private var refreshing = false // 是否正在请求首页数据
    
    /**
     * Reloads the feed after sign-in or sign-out, but only while the page is visible; force is
     * false, so no refresh click is reported.
     */
    private val accountListener = object : AccountListener {
        override fun onChange(topic: Topic) {
            if (topic == Topic.SIGN_IN ||
                    topic == Topic.SIGN_OUT) {
                if (view.isUserVisible()) {
                    requestHomeData(false)
                }
            }
        }
    }
    
    // 分页Index，在1-4之间循环
    private var tabIndex = 1
    /**
     * Advanced after each successful home load and after each non-null module refresh, so both
     * share one cycle: 4 becomes 1, 1 becomes 2.
     */
    private var pageIndex = 1

    private val reporter = HomeReporter()

    override val logTag get() = "LiveHomePresenter"

    /**
     * Completes the fallback path started by handleRequestError. Both branches clear the
     * refreshing state unless the page is gone. A null cached page binds nothing, and a failed
     * read shows the recommend page instead.
     */
    private val cacheCallback = object : HomeCache.Callback() {
        override fun onSuccess(page: NorraRiaHomePage?) {
            LiveLog.logInfo(logTag) { "onReadCacheSuccess" }
            if (!view.isPageDestroyed()) {
                resetRefreshState()
                page?.let { view.bindHomeData(it) }
            }
        }

        override fun onFailure() {
            LiveLog.logInfo(logTag) { "onReadCacheFailed" }
            if (!view.isPageDestroyed()) {
                resetRefreshState()
                view.showRecommendPage()
            }
        }
    }

    fun register() {
        BiliAccount.get(BiliContext.application).subscribe(accountListener, Topic.SIGN_IN, Topic.SIGN_OUT)
        EventBusHelper.register(this)
    }

    fun unregister() {
        BiliAccount.get(BiliContext.application).unsubscribe(accountListener, Topic.SIGN_IN, Topic.SIGN_OUT)
        EventBusHelper.unregister(this)
    }

    /**
     * MAIN_ORDERED delivers the event on the main thread through a queue, so the reload never runs
     * inside the poster's own call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onTagAdded(event: LiveAllTagActivity.TagAddedEvent) {
        requestHomeData(false)
    }

    private fun generateRefreshId() = UUID.randomUUID().toString()

    /**
     * 请求首页数据，force 为 true 时额外上报刷新点击
     */
    fun requestHomeData(force: Boolean = false) {
        // A second call while a request or cache fallback is pending is dropped, not queued.
        if (refreshing) {
            return
        }

        refreshing = true
        reporter.reset()
        // The new id must exist before reportRefreshClick, which sends refreshId as its session
        // id, and before the reports made on success.
        refreshId = generateRefreshId()
        reporter.refreshId = refreshId
        if (force) {
            reportRefreshClick()
        }

        view.onRefreshingChanged(true)
        val netWorking = PlayUrlQualityConfig.getQuality(BiliContext.application)
        LiveLog.logInfo(logTag) { "requestHomeData start" }
        val callback = object : ResultCallback<NorraRiaHomePage>() {
            override fun onSuccess(page: NorraRiaHomePage?) {
                if (page == null) {
                    LiveLog.logError(logTag) { "requestHomeData end: data == null" }
                    handleRequestError(null)
                    return
                }
                LiveLog.logInfo(logTag) { "requestHomeData end: success tianma = ${page.tianMa}" }
                // attentionPage holds the network type reported at success time and becomes -1
                // again on any error.
                attentionPage = NetworkUtils4.getNetworkType(BiliContext.application)
                reporter.reportEvent(23)

                HomeCache.saveHomePage(BiliContext.application, page) // 缓存当前Page

                onPageLoaded(page)
                showTags(page)

                // 更新Tab和Page
                page.attentions?.firstOrNull()?.dynamicInfo?.apply {
                    // Only changes when the first attention entry has dynamicInfo; for example,
                    // attentionPage 5 gives tabIndex 5 % 4 + 1 = 2.
                    tabIndex = (attentionPage % 4) + 1
                }
                pageIndex = pageIndex.rem(4) + 1
            }

            override fun onError(e: Throwable) {
                handleRequestError(e)
            }

            override fun isDestroyed(): Boolean {
                return view.isPageDestroyed()
            }
        }

        model.fetchHomePage(tabIndex, pageIndex, netWorking, callback)
    }

    /**
     * Called with null when the page came back empty: the cache is still read, but event 24 is
     * reported only when an exception exists.
     */
    private fun handleRequestError(e: Throwable? = null) {
        attentionPage = -1
        // 请求失败，读取数据的缓存
        HomeCache.readHomePage(BiliContext.application, cacheCallback)
        e?.let {
            LiveLog.logError(logTag, it) { "requestHomeData end: failed" }
            reporter.reportEvent(24, buildErrorMessage(it))
        }
    }

    private fun buildErrorMessage(e: Throwable): String {
        // Maps the exception to a code for the report, e.g. an HttpException with code 404 gives
        // "errorCode: 404 → " followed by its message. Types not matched above get -700.
        val code = when (e) {
            is BiliApiException -> e.mCode
            is HttpException -> e.code()
            is IOException -> -500
            is CertificateException -> -600
            else -> -700
        }

        return "errorCode: $code → ${e.message}"
    }

    /**
     * Clears the refreshing state before binding, then takes the start time right after
     * bindHomeData, so event 25 measures from bind to first draw.
     */
    private fun onPageLoaded(page: NorraRiaHomePage) {
        resetRefreshState()

        reportPageVisit()

        view.bindHomeData(page)

        val start = SystemClock.elapsedRealtime()

        view.runAfterFirstDraw {
            reportRenderDuration(start)
        }
    }

    /**
     * 显示下播分区提示tip
     */
    private fun showTags(page: NorraRiaHomePage) {
        val entrancesV2 = page.entrancesV2
        val firstEntrance = entrancesV2?.firstOrNull()

        val tags = firstEntrance?.dynamicInfo?.offlineTags
        if (tags.isNullOrEmpty()) {
            return
        }

        // 拼接区域名称，用顿号分隔
        val stringBuilder = StringBuilder()
        // Joins area names with "、" and adds no separator after the last, e.g. A, B, C gives
        // "A、B、C".
        tags.forEachIndexed { index, item ->
            stringBuilder.append(item.areaName)
            if (index < tags.size - 1) {
                stringBuilder.append("、")
            }
        }
        val text = BiliContext.application?.getString(ResourceIds.StringIds.live_common_tag_offline, stringBuilder.toString())
        // If the application context is null, no text can be built and the dialog is skipped.
        view.showMessageDialog(text ?: return)
    }

    /**
     * Reports nothing while reporter.renderStartTime is negative. Otherwise event 26 measures from
     * that start time, not from the bind time used for event 25.
     */
    private fun reportRenderDuration(start: Long) {
        // 上报首屏渲染耗时
        if (reporter.renderStartTime >= 0) {
            val renderDuration = SystemClock.elapsedRealtime() - start
            reporter.reportEvent(25, renderDuration)

            val pageLoadDuration = SystemClock.elapsedRealtime() - reporter.renderStartTime
            reporter.reportEvent(26, pageLoadDuration)
        }
    }

    private fun resetRefreshState() {
        refreshing = false
        view.onRefreshingChanged(false)
    }

    private fun reportPageVisit() {
        LivePageVisitTask.PageVisitTaskBuilder()
                .setEventId("live_index_show")
                .setSource(1)
                .setRefreshId(refreshId)
                .build().also {
                    it.report()

                    reportWithName("home show", it)
                }

        // Each successful load posts the task again, in place of a post still pending.
        scheduleVisitReport()
    }

    private fun scheduleVisitReport() {
        // 延迟5s上报停留事件
        cancelVisitReport()
        HandlerFactory.getHandler(0).postDelayed(delayedVisitTask, 5000)
    }

    /**
     * Public so the page can drop a pending stay report, for example when it stops being shown.
     */
    fun cancelVisitReport() {
        HandlerFactory.getHandler(0).removeCallbacks(delayedVisitTask)
    }
    
    /**
     * Reads refreshId when it runs, not when it was posted, so it carries the id of the latest
     * load.
     */
    private val delayedVisitTask = Runnable {
        val task = LivePageVisitTask.PageVisitTaskBuilder()
                .setEventId("live_index_show_delay")
                .setSource(1)
                .setRefreshId(refreshId)
                .build()
        task.report()

        reportWithName("home show delay", task)
    }
    
    private fun reportRefreshClick() {
        LiveClickEventTask.Builder()
                .setEventId(MAIN_REFRESH)
                .setSessionId(refreshId)
                .build().also {
                    it.report()

                    reportWithName("home refresh", it)
                }
    }

    /**
     * 刷新模块内的房间列表
     *
     * @param item 需要刷新的模块
     * @param attentionIds 关注的用户id
     */
    fun refreshModule(item: ModuleRoomsItem, attentionIds: String) {
        val netWorking = PlayUrlQualityConfig.getQuality(BiliContext.application)
        // Uses the shared pageIndex, so module refreshes and home loads advance the same counter.
        // The loading flag and the rooms info are cleared on both success and error; a null result
        // simply leaves the rooms unchanged.
        LiveApiClient.getInstance().refreshModuleRooms(item.module.moduleInfo.id, attentionIds, pageIndex, netWorking, object : ApiCallback<ModuleRooms>() {

            override fun onSuccess(moduleRooms: ModuleRooms?) {
                item.loading = false
                view.removeRoomsInfo(item)
                moduleRooms?.let {
                    pageIndex = pageIndex.rem(4) + 1
                    view.refreshRooms(item, it)
                }
            }

            override fun onError(t: Throwable) {
                item.loading = false
                view.removeRoomsInfo(item)
                ToastHelper.show(BiliContext.application, ResourceIds.StringIds.live_home_refresh_module_failed_tips, Toast.LENGTH_LONG)
            }

            override fun isCanceled(): Boolean {
                return view.isPageDestroyed()
            }
        })
    }

    /**
     * Flips a status between 1 and 2; any other value maps to -1, which onSubscribeClick treats as
     * "do not send".
     */
    private fun toggleActivityStatus(status: Int) = when (status) {
        1 -> 2
        2 -> 1
        else -> -1
    }

    /**
     * 切换活动卡片的订阅状态
     */
    fun onSubscribeClick(index: Int, card: Card) {
        LiveLog.logDebug(logTag) { "onSubscribeClick index= $index, status = ${card.activityStatus}" }
        val activityStatus = toggleActivityStatus(card.activityStatus)
        // An unknown status clears the card's networking flag and makes no request.
        if (-1 == activityStatus) {
            card.setNetWorking(false)
            return
        }
        LiveApiClient.getInstance().postHomeSubscription(card.activityAid, card.activityType, activityStatus, object : BiliApiCallback<Card>() {
            // Every non-null response shows its server message as a toast, then calls the base
            // onResponse, which passes the data on to onData or onError.
            override fun onResponse(resp: GeneralResponse<Card>?) {
                super.onResponse(resp)
                resp?.also {
                    ToastHelper.showShort(BiliContext.application, it.message)
                }
            }

            override fun onData(data: Card?) {
                card.setNetWorking(false)
                data?.run {
                    LiveLog.logDebug(logTag) { "postUserSubscription data.activityStatus = ${data.activityStatus}" }
                    card.setButtonText(data.buttonText)
                    // Only statuses 1 and 2 are copied back; any other returned value leaves the
                    // card's status as it was, while the button text is still updated.
                    when (data.activityStatus) {
                        1 -> card.activityStatus = 1
                        2 -> card.activityStatus = 2
                    }
                    view.subscribeCard(index, card)
                } ?: run {
                    LiveLog.logDebug(logTag) { "postUserSubscription data == null" }
                }
            }

            override fun onError(e: Throwable, data: Card?) {
                LiveLog.logError(logTag, e) { "postUserSubscription onError" }
                card.setNetWorking(false)
                if (e is BiliApiException) {
                    val code = e.mCode
                    // Error codes listed in LiveActivityCardViewFlipper.activityIds also reload
                    // the whole home feed. Exceptions other than these three types clear the flag
                    // but show no toast.
                    if (LiveActivityCardViewFlipper.activityIds.contains(code)) {
                        requestHomeData(false)
                    }
                    ToastHelper.showLong(BiliContext.application, e.message)
                } else if (e is HttpException) {
                    ToastHelper.showShort(BiliContext.application, ResourceIds.StringIds.network_unavailable)
                } else if (e is IOException) {
                    ToastHelper.showShort(BiliContext.application, ResourceIds.StringIds.no_network)
                }
            }

            override fun isCanceled(): Boolean {
                return view.isPageDestroyed()
            }
        })
    }

    companion object {
        private const val MAIN_REFRESH = "index_mainrefresh"

        /**
         * Kept in the companion, so the value is shared by all presenter instances and readable
         * from outside, while only this class can set it.
         */
        var attentionPage = -1
            private set

        // 刷新id
        var refreshId = ""
            private set
    }
}
