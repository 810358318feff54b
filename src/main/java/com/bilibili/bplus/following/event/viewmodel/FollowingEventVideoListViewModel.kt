/*
 * Drives a video-only event page: loadSortList fetches the page config with its sort tabs into
 * pageConfigLiveData, then selectTab or refresh pages through cards for the chosen sort into
 * cardsLiveData. loadCards needs the config loaded and a sort item set in sort, since it reads sid
 * from the config and the sort id from sort; without either it posts an error and sends nothing.
 * Paging state (offset, hasMore, isLoading) is shared by loadCards and restartPaging, and
 * requestSeq lets restartPaging make answers of requests already sent be dropped. Each successful
 * page gets tracking extras and at most one appended card before it is posted.
 */
package com.bilibili.bplus.following.event.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.support.v4.app.FragmentActivity
import app.player.NetworkMonitor
import app.player.FollowingRouteHelper
import com.bilibili.api.BiliApiException
import com.bilibili.bplus.following.event.api.FollowingEventApi
import com.bilibili.bplus.following.event.api.FollowingVideoEventPageConfigParser
import com.bilibili.bplus.following.event.api.NetWorkUnavailableException
import com.bilibili.bplus.following.event.api.NoDividerEventTopicParser
import com.bilibili.bplus.following.event.model.FollowingEventTopic
import com.bilibili.bplus.following.event.model.FollowingVideoEventPageConfig
import com.bilibili.bplus.following.event.model.FollowingVideoEventSortItem
import com.bilibili.bplus.following.help.PlayParamsHelper
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.arch.lifecycle.Resource
import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.ServiceFactory

/**
 * 纯视频类型活动
 *
 */
class FollowingEventVideoListViewModel : ViewModel() {

    // sort: 综合:1 最新: 2 随机: 3
    enum class SortTypeIdsMap(var id: Long) {
        /**
         * Each id is the sort id sent to the server; isRandomSort compares sortId with RANDOM's
         * id, 3.
         */
        TIME(2), RANDOM(3), SORE(1)
    }

    //刷新触发方式
    enum class RequestAction {
        PULL_DOWN,
        PULL_UP,
        TAB_SELECT,
        TAB_RESELECT
    }


    /**
     * Tab 0 restarts paging from firstOffset, every other tab from "0".
     */
    var tabIndex = 0
    /**
     * Paging cursor sent with each card request and replaced by every successful response's
     * offset, or "0" when the response has none.
     */
    var offset: String = "0"
    var firstOffset: String = "0"
    var eventId: Long = 0
    var sortId: Long = 0

    val sort = MutableLiveData<FollowingVideoEventSortItem>()
    val pageConfigLiveData = MutableLiveData<Resource<FollowingVideoEventPageConfig>>()
    val cardsLiveData = MutableLiveData<Resource<List<FollowingCard<*>>>>()
    var isLoading = false
    /**
     * Once false, loadCards returns without any request or LiveData change until restartPaging
     * sets it back to true.
     */
    var hasMore = true

    // Incremented on tab switch and refresh; card responses from an earlier value are ignored.
    private var requestSeq = 0

    // 标记上次请求是由什么触发的
    var lastAction: RequestAction? = null

    /**
     * False for PULL_UP and while lastAction is still null, so only the first page of a restarted
     * list counts as a refresh.
     */
    val isRefreshRequest: Boolean
        get() = when (lastAction) {
            RequestAction.PULL_DOWN,
            RequestAction.TAB_SELECT,
            RequestAction.TAB_RESELECT -> true
            else -> false
        }

    val isRandomSort: Boolean
        get() = sortId == SortTypeIdsMap.RANDOM.id

    /**
     * 加载活动页配置及排序列表
     * @param eventId 活动 id
     */
    fun loadSortList(eventId: Long) {
        this.eventId = eventId
        // Loading keeps the previous config data, so it stays readable during the reload.
        pageConfigLiveData.value = Resource.loading(pageConfigLiveData.value?.data)

        if (NetworkMonitor.getInstance().isOnlineNetwork) {
            ServiceFactory.createService(FollowingEventApi::class.java)
                .getFollowingVideoEventSortList(eventId)
                .setParser(FollowingVideoEventPageConfigParser())
                .enqueue(object : ApiCallback<FollowingVideoEventPageConfig>() {
                    override fun isCancel(): Boolean {
                        return false
                    }

                    override fun onDataSuccess(result: FollowingVideoEventPageConfig?) {
                        if (result == null) {
                            pageConfigLiveData.value = Resource.error(BiliApiException())
                            return
                        }
                        // A config with no sort items is posted as an error, because tabs and
                        // loadCards need a sort item.
                        if (result.sortList == null || result.sortList!!.isEmpty()) {
                            pageConfigLiveData.value = Resource.error(BiliApiException())
                            return
                        }

                        // loadCards later overwrites sortId from sort.value, so this value only
                        // lasts until the first card load.
                        sortId = result.sortList!![0].itemId  // 初始选中由默认sort的itemId控制
                        pageConfigLiveData.value = Resource.success(result)
                    }

                    override fun onError(t: Throwable?) {
                        pageConfigLiveData.value = Resource.error(t ?: BiliApiException())
                    }
                })
        } else {
            pageConfigLiveData.value = Resource.error(NetWorkUnavailableException())
        }
    }


    /**
     * Both guards return silently: a call while a request is pending, or after the last page,
     * changes neither lastAction nor any LiveData.
     */
    fun loadCards(context: Context, action: RequestAction) {
        if (isLoading) return
        if (!hasMore) return
        lastAction = action

        cardsLiveData.value = Resource.loading(cardsLiveData.value?.data)

        val quality = FollowingRouteHelper.getFlag(context)
        val playParams = PlayParamsHelper.buildPlayParams(quality)
        // 0 while the config has not loaded, which makes the check below post an error.
        var sId = pageConfigLiveData.value?.data?.sid ?: 0

        // For example, with sort.value still null, sortId becomes 0, an error is posted, and
        // isLoading stays false, so a later call can try again.
        sortId = sort.value?.itemId ?: 0
        if (sortId == 0L || sId == 0L) {
            cardsLiveData.value = Resource.error(BiliApiException())
            return
        }
        if (NetworkMonitor.getInstance().isOnlineNetwork) {
            // Set only when a request is actually sent; both callbacks of the current request clear it.
            isLoading = true
            // If restartPaging runs before this answer arrives, requestSeq has moved on, and both
            // callbacks return without touching isLoading, offset or LiveData.
            val seq = requestSeq
            ServiceFactory.createService(FollowingEventApi::class.java)
                .getFollowingVideoEventList(BiliAccount.get(context).accessKey,
                    sId, sortId, offset, playParams, quality)
                .setParser(NoDividerEventTopicParser())
                .enqueue(object : ApiCallback<FollowingEventTopic>() {
                    override fun onDataSuccess(result: FollowingEventTopic?) {
                        if (seq != requestSeq) return
                        isLoading = false
                        // On a null result or card list, offset and hasMore stay unchanged, so the
                        // next call asks for the same page again.
                        if (result?.cards == null) {
                            cardsLiveData.value = Resource.error(BiliApiException())
                            return
                        }

                        offset = result.offset ?: "0"
                        // hasMore must be set first, because addSpecialCard picks its card from it
                        // and the new value must be used.
                        hasMore = result.hasMore // hasMore写在前面
                        applyTrackExtras(result)
                        addSpecialCard(hasMore, result) // 推荐页面的特殊卡片
                        cardsLiveData.value = Resource.success(result.cards)
                    }

                    override fun onError(t: Throwable?) {
                        if (seq != requestSeq) return
                        isLoading = false
                        cardsLiveData.value = Resource.error(t ?: BiliApiException())
                    }
                })
        } else {
            cardsLiveData.value = Resource.error(NetWorkUnavailableException())
        }
    }


    // 给卡片添加埋点信息
    private fun applyTrackExtras(result: FollowingEventTopic) {
        // Every card gets the config title, the config foreignId as text (null while no config is
        // loaded), and eventId as module_id.
        result.cards?.forEach { card ->
            card.putExtraTrackValue("title_topic", pageConfigLiveData.value?.data?.title)
            card.putExtraTrackValue(
                "topic_id",
                pageConfigLiveData.value?.data?.let { it.foreignId.toString() })
            card.putExtraTrackValue("module_id", eventId.toString())
        }
    }

    /**
     * At most one card is appended: random sort with more pages gets type -11040, any other sort
     * on its last page gets -11042, and the two remaining cases add nothing.
     */
    private fun addSpecialCard(hasMore: Boolean, result: FollowingEventTopic) {
        // 推荐页面添加卡片
        if (hasMore && isRandomSort) {
            result.cards?.add(FollowingCard<Any>(-11040))
        }
        // 综合最新页面添加
        if (!hasMore && !isRandomSort) {
            result.cards?.add(FollowingCard<Any>(-11042))
        }
    }

    /**
     * 切换tab
     */
    fun selectTab(context: Context, index: Int, reselect: Boolean) {
        // restartPaging must run before loadCards so that the isLoading and hasMore guards do not
        // block the new tab and offset starts over.
        tabIndex = index
        restartPaging()
        // index must lie within sortList; with no config or sortList, sort becomes null and
        // loadCards posts an error.
        sort.value = pageConfigLiveData.value?.data?.sortList?.get(index)
        loadCards(context, if (reselect) RequestAction.TAB_RESELECT else RequestAction.TAB_SELECT)
    }


    /**
     * Drops any request in flight (its answer is ignored) and starts the current tab over.
     */
    private fun restartPaging() {
        requestSeq++
        isLoading = false
        offset = if (tabIndex == 0) {
            firstOffset
        } else {
            "0"
        }
        hasMore = true
    }

    // 下拉刷新
    fun refresh(context: Context) {
        // Resets paging for the current tab without changing sort, so the same sort reloads from
        // its start offset.
        restartPaging()
        loadCards(context, RequestAction.PULL_DOWN)
    }

    companion object {
        /**
         * @param activity 为空时返回 null
         * @param factory 可为空，为空时使用默认工厂
         */
        @JvmStatic
        @JvmOverloads
        fun getViewModel(
            activity: FragmentActivity?,
            factory: ViewModelProvider.Factory? = null
        ): FollowingEventVideoListViewModel? {
            // The instance comes from the activity's ViewModelProvider, so every caller with the
            // same activity gets the same view model.
            if (activity == null) {
                return null
            }
            return (factory?.let { ViewModelProviders.of(activity, it) } ?: ViewModelProviders.of(activity)).get(
                FollowingEventVideoListViewModel::class.java
            )
        }
    }

}
