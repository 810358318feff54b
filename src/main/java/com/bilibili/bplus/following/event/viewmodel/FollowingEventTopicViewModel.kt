/*
 * Loads an event topic page and its card feed over the network and publishes both as Resource
 * values through LiveData. A load first pages through the topic endpoint by offset; once the topic
 * reports no more pages, a paging section named in the response (video_module or dynamic_module)
 * takes over from a separate endpoint with its own cursor and parameters. Topic cards and paging
 * cards live in separate lists and are emitted together once paging starts. Small responses
 * trigger automatic follow-up requests before anything is emitted, and any error resets all paging
 * state and clears both lists.
 */
package com.bilibili.bplus.following.event.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.support.v7.util.DiffUtil
import app.player.FollowingCardAdapter2
import app.player.FollowingRouteHelper
import app.player.NetworkMonitor
import com.bilibili.api.BiliApiException
import com.bilibili.base.BiliContext
import com.bilibili.bplus.following.event.api.DataListEmptyException
import com.bilibili.bplus.following.event.api.EventTopicOfflineException
import com.bilibili.bplus.following.event.api.EventTopicResponseParser
import com.bilibili.bplus.following.event.api.FollowingEventApi
import com.bilibili.bplus.following.event.api.NetWorkUnavailableException
import com.bilibili.bplus.following.event.api.NoDividerEventTopicParser
import com.bilibili.bplus.following.event.model.EventVotedVideoBean
import com.bilibili.bplus.following.event.model.FollowingEventTopic
import com.bilibili.bplus.following.help.PlayParamsHelper
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.TopicFollowingInfo
import com.bilibili.bplus.followingcard.helper.AttentionCache
import com.bilibili.bplus.followingcard.helper.CardDeserializeHelper
import com.bilibili.bplus.followingcard.net.FollowingApiService
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.arch.lifecycle.Resource
import com.bilibili.lib.arch.lifecycle.Status
import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.ServiceFactory
import tv.danmaku.android.log.BLog
import java.util.ArrayList
import java.util.HashMap

/**
 * ViewModel 直接负责数据请求
 */
class FollowingEventTopicViewModel : ViewModel() {
    /**
     * Returns null when no activity is given; otherwise the activity-scoped instance, created
     * through the factory when one is passed, so fragments of the same activity share one
     * ViewModel.
     */
    companion object {
        /**
         * 必须要传入一个 FragmentActivity
         */
        @JvmStatic
        operator fun get(fragmentActivity: FragmentActivity?, factory: ViewModelProvider.Factory? = null) = fragmentActivity?.let {
            (factory?.let { ViewModelProviders.of(fragmentActivity, it) } ?: ViewModelProviders.of(fragmentActivity)).get<FollowingEventTopicViewModel>(FollowingEventTopicViewModel::class.java)
        }
    }

    /**
     * Zero means no page id has been set; refresh(context) logs an error in that case but still
     * requests with it.
     */
    private var pageId = 0L
    /**
     * Set while a request is in flight; refresh and load return early while it is set, and each
     * success callback or handleError clears it.
     */
    private var loading = false

    /**
     * True while the paging section still has pages; it is only consulted after hasMore turns
     * false.
     */
    private var pagingActive = false

    /**
     * Requests made since the last emit; handleBatch forces an emit when it reaches 5.
     */
    private var attemptCount = 0
    /**
     * Raw cards received since the last emit; fewer than 10 triggers another request while more
     * data exists.
     */
    private var pendingCount = 0

    //topic info
    private var offset = "0"
    /**
     * Starts true so the first load after a refresh goes to the topic endpoint.
     */
    private var hasMore = true
    /**
     * applyPagingSection sets this to "0", which requestDynamicModule sends as an empty page
     * value.
     */
    private var pagingOffset = ""
    /**
     * Holds only video_module, dynamic_module or an empty string, as applyPagingSection assigns
     * it.
     */
    private var pagingSection = ""
    //topic param
    private val queryParams = linkedMapOf<String, String>()
    //topic card
    private var trackValues = HashMap<String, String>()
    /**
     * Topic endpoint cards, accumulated across pages and cleared on refresh or error.
     */
    private val cards = ArrayList<FollowingCard<*>>()
    //paging card
    private val pagingCards = ArrayList<FollowingCard<*>>()

    /**
     * Reaches success only from the first topic page or from setFollowed.
     */
    private val topicLiveData = MutableLiveData<Resource<FollowingEventTopic>>()

    private val cardsLiveData = MutableLiveData<Resource<List<FollowingCard<*>>>>()

    /**
     * Gives false while either stream is loading, failed or not yet set.
     */
    fun isDataLoaded(): Boolean {
        return topicLiveData.value?.status == Status.SUCCESS
                && cardsLiveData.value?.status == Status.SUCCESS
    }

    fun refresh(context: Context) {
        if (loading) return

        if (pageId == 0L) {
            BLog.e("FollowingEventTopicViewModel", "Call loadEventPage with page id before calling refresh!!!")
        }
        // Reuses the page id stored by the last refresh(context, pageId).
        refresh(context, pageId)
    }

    /**
     * Resets every cursor and both card lists before loading, so the next response starts from the
     * first topic page; ignored while a request is in flight.
     */
    fun refresh(context: Context, pageId: Long) {
        if (loading) return

        this.pageId = pageId
        offset = "0"
        hasMore = true
        cards.clear()
        pagingCards.clear()
        pagingActive = false
        pagingSection = ""
        pagingOffset = ""
        queryParams.clear()
        load(context)
    }

    fun load(context: Context) {
        // Runs before the guard, so the current video quality is stored even when no request is
        // sent.
        updateQueryParams(context)
        if (loading || !canLoadMore()) return
        markLoading()
        requestPage(context)
    }

    private fun requestPage(context: Context) {
        // Offline, the error goes through handleError instead of a request. Online, the topic
        // endpoint wins while hasMore is true, and only after it is exhausted is the active paging
        // section requested.
        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
            emitNetworkError()
            return
        }
        // Needed because applyPagingSection clears queryParams and replaces them with the
        // section's own params.
        updateQueryParams(context)
        if (hasMore) {
            requestEventTopic(context)
        } else if (pagingActive) {
            when (pagingSection) {
                "video_module" -> requestVideoModule(context)
                "dynamic_module" -> requestDynamicModule(context)
                else -> BLog.e("FollowingEventTopicViewModel", "Unknown module type for paging")
            }
        }
    }

    private fun updateQueryParams(context: Context) {
        val videoQuality = FollowingRouteHelper.getFlag(context)
        val videoParams = PlayParamsHelper.buildPlayParams(videoQuality)

        queryParams["video_meta"] = videoParams
        queryParams["qn"] = videoQuality.toString()
    }

    private fun canLoadMore(): Boolean {
        return hasMore || (pagingSection.isNotEmpty() && pagingActive)
    }

    private fun markLoading() {
        loading = true
        // A topic already loaded stays in success so the header is not shown as loading during
        // later pages; the card list is set to loading with its previous data kept.
        if (topicLiveData.value?.status != Status.SUCCESS) {
            topicLiveData.value = Resource.loading(topicLiveData.value?.data)
        }
        cardsLiveData.value = Resource.loading(cardsLiveData.value?.data)
    }

    private fun requestEventTopic(context: Context) {
        ServiceFactory.create<FollowingEventApi>(FollowingEventApi::class.java)
                .getTopicInfo(
                        BiliAccount.getInstance(context).accessKey,
                        pageId,
                        queryParams["video_meta"],
                        queryParams["qn"],
                        offset
                )
                .setParser(EventTopicResponseParser())
                .enqueue(topicCallback)
    }

    private val topicCallback = object : ApiCallback<FollowingEventTopic>() {
        override fun isCancel(): Boolean {
            return false
        }

        override fun onDataSuccess(topic: FollowingEventTopic?) {
            loading = false
            if (topic == null) {
                handleError(DataListEmptyException())
                return
            }
            // Only the first page, while offset is still "0", publishes the topic header; later
            // pages only extend the card list.
            if (offset == "0") topicLiveData.value = Resource.success(topic)
            // A missing offset falls back to "0", which the next response would treat as a first
            // page again.
            offset = topic.offset ?: "0"
            hasMore = topic.hasMore
            val pagingSection = topic.pagingSection
            // Replaces pagingCards with the section's initial cards and resets the paging cursor.
            if (pagingSection.isNotEmpty()) applyPagingSection(topic)
            topic.cards?.let {
                cards.addAll(it)
                // The end marker is added here only when neither the topic nor the paging section
                // can load more.
                appendEndCard(cards)
                checkAndEmit(TopicCardCounter.countCards(topic))
            } ?: checkAndEmit(0)
        }

        override fun onError(e: Throwable?) = handleError(e)
    }

    private fun requestVideoModule(context: Context) {
        ServiceFactory.create<FollowingEventApi>(FollowingEventApi::class.java)
                .getFollowingVideoEventList(
                        BiliAccount.getInstance(context).accessKey,
                        pagingOffset,
                        queryParams
                )
                .setParser(NoDividerEventTopicParser())
                .enqueue(object : ApiCallback<FollowingEventTopic>() {
                    override fun onDataSuccess(topic: FollowingEventTopic?) {
                        loading = false
                        if (topic != null) {
                            pagingOffset = topic.offset ?: "0"
                            pagingActive = topic.hasMore
                            topic.cards?.let { cards ->
                                applyTrackValues(cards)
                                pagingCards.addAll(cards)
                            }
                            appendEndCard(pagingCards)
                            // Emits topic and paging cards together, counting only this response's
                            // cards toward the threshold.
                            checkAndEmitAll(TopicCardCounter.countCards(topic))
                        } else {
                            // A null body stops paging without emitting anything.
                            pagingActive = false
                        }
                    }

                    override fun onError(e: Throwable?) = handleError(e)
                })
    }

    private fun requestDynamicModule(context: Context) {
        // A cursor of "0" marks the section's first page, sent as an empty page value.
        val discussionPage = if (pagingOffset == "0") "" else pagingOffset
        ServiceFactory.create(FollowingApiService::class.java)
                .getTopicList(
                        BiliAccount.getInstance(context).accessKey,
                        discussionPage,
                        queryParams
                ).enqueue(object : ApiCallback<TopicFollowingInfo>() {
                    override fun onDataSuccess(info: TopicFollowingInfo?) {
                        loading = false
                        if (info != null) {
                            // Records the uids from the response in the shared AttentionCache
                            // before the cards are used.
                            AttentionCache.getInstance().addUids(info.attentions)
                            val dynamicCards = arrayListOf<FollowingCard<*>>()
                            pagingOffset = info.offset
                            // hasMore arrives as a number here; any non-zero value keeps paging.
                            pagingActive = info.hasMore != 0
                            info.cards?.let { cards ->
                                CardDeserializeHelper.parseCards(cards)
                                dynamicCards.addAll(cards)
                                // dynamicCards holds the same card objects as cards, so the
                                // topic-card mark also applies to the cards added to pagingCards.
                                dynamicCards.forEach { it.setAsTopicCard() }
                                applyTrackValues(cards)
                                pagingCards.addAll(cards)
                            }
                            appendEndCard(pagingCards)
                            // Counts this response's raw cards, or 0 when the list is missing.
                            checkAndEmitAll(info.cards?.size ?: 0)
                        } else {
                            pagingActive = false
                        }
                    }

                    override fun onError(e: Throwable?) = handleError(e)
                })
    }

    private fun emitNetworkError() = handleError(NetWorkUnavailableException())

    /**
     * Resets every cursor and counter and clears both lists, so only refresh starts loading again;
     * both streams receive the same error.
     */
    private fun handleError(e: Throwable?) {
        loading = false
        hasMore = false
        pagingActive = false
        attemptCount = 0
        pendingCount = 0
        cards.clear()
        pagingCards.clear()
        // A BiliApiException with mCode 78036 becomes EventTopicOfflineException, any other
        // BiliApiException passes through, and anything else, null included, is wrapped in a new
        // BiliApiException.
        val error = (e as? BiliApiException)?.let {
            when (it.mCode) {
                78036 -> EventTopicOfflineException(e)
                else -> it
            }
        } ?: BiliApiException(e)
        topicLiveData.value = Resource.error(error)
        cardsLiveData.value = Resource.error(error)
    }

    /**
     * Attaches the shared trackValues map to each card; a null list is ignored.
     */
    private fun applyTrackValues(cards: List<FollowingCard<*>>?) {
        cards?.forEach {
            it.setExtraTrackValues(trackValues)
        }
    }

    // Appends the end marker card once nothing more can be loaded
    private fun appendEndCard(cards: MutableList<FollowingCard<*>>) {
        if (!canLoadMore()) {
            // The marker is built from a fixed type and JSON body and parsed like a server card
            // before being appended.
            listOf(FollowingCard<Any>(-11041, "{\"end\":1}")).let {
                CardDeserializeHelper.parseCards(it)
                cards.addAll(it)
            }
        }
    }

    /**
     * Example: topic responses with 4, 3 and 5 cards give pendingCount 4, 7 and 12; the first two
     * trigger another request, and the third makes handleBatch return false, so the collected
     * cards are emitted here.
     */
    private fun checkAndEmit(rawCount: Int) {
        pendingCount += rawCount
        val result = handleBatch(hasMore, cards)
        if (!result) {
            // The topic is exhausted but a paging section is active: the topic cards collected so
            // far are shown when non-empty, and the first paging request starts at once.
            if (!hasMore && pagingActive) {
                attemptCount = 0
                pendingCount = 0
                if (cards.isNotEmpty()) emitCards(cards)
                retryLoadMore()
            } else {
                attemptCount = 0
                pendingCount = 0
                emitCards(cards)
            }
        }
    }

    /**
     * Unlike checkAndEmit, whether to continue depends on canLoadMore, and emits combine topic and
     * paging cards into a new list.
     */
    private fun checkAndEmitAll(rawCount: Int) {
        pendingCount += rawCount
        val result = handleBatch(canLoadMore(), cards + pagingCards)
        if (!result) {
            attemptCount = 0
            pendingCount = 0
            emitCards(cards + pagingCards)
        }
    }

    /**
     * Returns true when it has requested again or already emitted, false when the caller must
     * emit. Example: five empty responses give attemptCount 1 to 4, each retrying, and the fifth
     * emits the list even though more data may exist.
     */
    private fun handleBatch(hasMoreData: Boolean, list: List<FollowingCard<*>>): Boolean {
        attemptCount++
        if (hasMoreData && pendingCount < 10 && attemptCount < 5) {
            retryLoadMore()
        } else if (attemptCount >= 5) {
            attemptCount = 0
            pendingCount = 0
            emitCards(list)
        } else {
            attemptCount = 0
            pendingCount = 0
            return false
        }
        return true
    }

    /**
     * An empty list is published as DataListEmptyException rather than an empty success.
     */
    private fun emitCards(list: List<FollowingCard<*>>) {
        if (list.isEmpty()) {
            cardsLiveData.value = Resource.error(DataListEmptyException())
        } else {
            cardsLiveData.value = Resource.success(list)
        }
    }

    private fun retryLoadMore() {
        // Uses the application context because the callbacks hold none; without one nothing is
        // requested.
        val context = BiliContext.application()
        if (context != null) {
            loading = true
            // Skips markLoading, so the LiveData states are not set to loading again for this
            // request.
            requestPage(context)
        }
    }

    /**
     * An unknown section name leaves paging off, but the initial section cards are still stored
     * and the query params still cleared.
     */
    private fun applyPagingSection(topic: FollowingEventTopic) {
        val section = topic.pagingSection
        val initList = topic.pagingSectionCards

        pagingCards.clear()
        pagingCards.addAll(initList)

        // Drops the topic params; requestPage adds the video params back before each request.
        queryParams.clear()
        pagingOffset = "0"
        when (section) {
            "video_module", "dynamic_module" -> {
                pagingSection = section
                pagingActive = true
                queryParams.putAll(topic.pagingParams)
            }
            else -> {
                pagingSection = ""
                pagingActive = false
            }
        }
    }

    fun setFollowed(followed: Boolean) {
        var topic = topicLiveData.value?.data
        // A topic without dynamicInfo gets one with zero counts so the followed flag can be
        // stored, and the topic is then republished as success.
        if (topic?.dynamicInfo == null) {
            topic?.dynamicInfo = FollowingEventTopic.DynamicInfo().also {
                it.discussCount = 0
                it.viewCount = 0
            }
        }
        topic?.dynamicInfo?.followed = followed
        topicLiveData.value = Resource.success(topic)
    }

    fun getTopicData() = topicLiveData

    fun getCardsData() = cardsLiveData

    /**
     * 改变控制台中的点赞状态
     *
     * @param vote            点赞信息
     * @param adapter 控制台adapter
     */
    fun updateVotes(vote: MutableList<EventVotedVideoBean>, adapter: FollowingCardAdapter2?) {
        // Diffs against the list currently published; nothing happens when no cards are loaded.
        // The diff calculation itself writes changed like flags into the cards, before any
        // dispatch to the adapter.
        cardsLiveData.value?.data?.let {
            val diffResult = calculateVoteDiff(vote, it)
            if (adapter != null) diffResult.dispatchUpdatesTo(adapter)
        }
    }

    /**
     * 改变控制台中的点赞状态
     *
     * @param vote            点赞信息
     * @param followingCards 控制台cards
     */
    private fun calculateVoteDiff(vote: MutableList<EventVotedVideoBean>, followingCards: List<FollowingCard<*>>): DiffUtil.DiffResult {
        // Sorts the caller's list in place; VoteDiffCallback binary-searches it by dynamicId, so
        // lookups depend on this order matching ascending dynamicId.
        vote.sort()
        return DiffUtil.calculateDiff(VoteDiffCallback(followingCards, vote))
    }
}
