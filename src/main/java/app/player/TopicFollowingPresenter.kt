/*
 * Loads a topic's card feed page by page and hands the cards to the view, reshaping them according
 * to the selected tab. loadTopic fetches each page on the io scheduler and handles the reply on
 * the main thread. Each reply is checked against requestId, so results from a superseded request
 * are dropped. The offset from each reply feeds the next page request, and topicTypeNames keeps
 * section titles from repeating across pages. The active-user and topic-web cards are fetched
 * separately and posted to cardFilter as tasks 1 and 2; resetState clears all paging state and the
 * runner.
 */
package app.player

import android.content.Context
import android.text.TextUtils
import com.bilibili.api.BiliApiException
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.TopicFollowingInfo
import com.bilibili.bplus.followingcard.api.entity.TopicWebBean
import com.bilibili.bplus.followingcard.api.entity.cardBean.PaintingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicTitleCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoClipCard
import com.bilibili.bplus.followingcard.constant.NetActionEnum
import com.bilibili.bplus.followingcard.helper.AttentionCache
import com.bilibili.bplus.followingcard.helper.CardDeserializeHelper
import com.bilibili.bplus.followingcard.helper.OrderedTaskRunner
import com.bilibili.bplus.followingcard.net.FollowingNetApi
import com.bilibili.bplus.followingcard.net.entity.response.ActiveUsersResp
import com.bilibili.bplus.following.help.PlayParamsHelper
import com.bilibili.okretro.ApiCallback
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.danmaku.android.log.BLog

open class TopicFollowingPresenter(context: Context, mView: TopicFollowingContract.View2, topicKey: String?, userId: Long) :
    BaseFeedPresenter<TopicFollowingContract.View2>(mView), TopicFollowingContract.Presenter {

    private var topicKey: String? = topicKey;
    private var userId: Long = userId

    private val filterTypes = intArrayOf(1, 2) // 1:活跃用户卡片 2:话题web卡片
    val cardFilter =
        OrderedTaskRunner(filterTypes) // 按顺序插入活跃用户卡片和话题web卡片

    /**
     * Set when a request starts and cleared in onAfter, but only by the request that is still
     * current.
     */
    protected val isRequesting = AtomicBoolean(false)
    protected val hasMore = AtomicBoolean(true)
    /**
     * Empty means the next request fetches the first page; after each successful non-empty page it
     * holds the server's offset.
     */
    protected var offset = ""

    /**
     * Section names already given a title card since the last reset, so a section that continues
     * onto a later page gets no second title.
     */
    private val topicTypeNames = hashSetOf<String>()
    var requestId = "" //每次请求重置,防止刷新操作和翻页操作由于并发关系导致的数据错乱
        private set
    /**
     * Read once at construction and sent with every page request.
     */
    private val deviceId: String? = DeviceIdStore.getInstance().getDid(context)
    /**
     * Stays 1 until the first successful reply has processed the tab list, then becomes 0, so tabs
     * are read from the server only once.
     */
    var tabIndex = 1
    private var tabsShown = false
    var tabsEnabled = true

    /**
     * Puts the presenter back to first-page state; any response still in flight is dropped later
     * only because loadTopic replaces requestId.
     */
    protected open fun resetState() {
        offset = ""
        topicTypeNames.clear()
        hasMore.set(true)
        isRequesting.set(false)
        cardFilter.reset()
    }

    /**
     * Switches topic and user and resets paging but does not load; a loadTopic call must follow.
     */
    open fun refreshTopic(userId: Long, topicKey: String?) {
        this.topicKey = topicKey
        this.userId = userId
        resetState()
    }

    fun loadTopic(
        netActionEnum: NetActionEnum,
        context: Context,
        bean: TopicFollowingInfo.TabsBean?,
        extraType: String
    ) {
        // FORCE_REFRESH resets even while a request is running, and the old callbacks then fail
        // the requestId check. REFRESH is ignored while a request runs. LOADMORE is skipped while
        // a request runs, or when canLoadMore reports a later page with no more data.
        when (netActionEnum) {
            NetActionEnum.FORCE_REFRESH ->
                resetState()

            NetActionEnum.REFRESH ->
                if (!isRequesting.get()) resetState() else return

            NetActionEnum.LOADMORE ->
                if (isRequesting.get() || canLoadMore()) return

            else -> {
            }

        }
        BLog.d(
            "NetActionEnum:" + netActionEnum +
                    " \t offset:" + offset +
                    " \t  isFristPage:" + isFirstPage() +
                    " \t  isRequesting:" + isRequesting.get() +
                    "\t hasMore:" + hasMore
        )
        isRequesting.set(true)
        // A fresh id per call is what lets every callback below tell whether it still belongs to
        // the latest request.
        requestId = UUID.randomUUID().toString()

        val currentRequestId1 = requestId
        val types: String
        val sortBy: Int
        var tabIndex1 = 0
        // "-1" means the tab bean drives the query, with types defaulting to "" and sortBy to 2
        // when there is no bean. Any other value is sent as the types filter with sortBy 0 and tab
        // index 0.
        if (extraType == "-1") {
            types = if (bean != null) {
                bean.types ?: ""
            } else {
                ""
            }
            sortBy = if (bean != null) {
                bean.sortBy
            } else {
                2
            }
            tabIndex1 = tabIndex
        } else {
            types = extraType
            sortBy = 0
        }


        // The callable runs on the io thread and reads offset at that moment, not when loadTopic
        // was called.
        Observable.fromCallable {
            val flag = FollowingRouteHelper.getFlag(context)
            val params = PlayParamsHelper.buildPlayParams(flag)
            FollowingNetApi.getTopicList2(
                deviceId, userId, params, offset, topicKey, tabIndex1, types, sortBy
            )
        }.subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(
            object : ApiSubscriber<TopicFollowingInfo>(mView) {

                private val requestSnapshot = currentRequestId1
                // Starts as the caller's tab and is replaced by the server's first tab on the
                // first reply, and it decides the card filtering below.
                private var tabsBean = bean

                override fun onSuccess(data: TopicFollowingInfo) {
                    synchronized(this) {
                        mView.setEndState(false)
                        if (requestSnapshot != requestId) {
                            //丢弃所有数据
                            return
                        }
                        // The first tab is always shown, but the tab list goes to the view, and
                        // tabsShown is set, only when there are at least two tabs.
                        if (tabIndex == 1) {
                            if (data.tabs != null) {
                                if (data.tabs.size > 0) {
                                    mView.showTab(data.tabs[0])
                                    tabsBean = data.tabs[0]
                                }
                                if (data.tabs.size > 1) {
                                    mView.setTabs(data.tabs)
                                    tabsShown = true
                                }
                            }
                            tabIndex = 0
                        }

                        AttentionCache.getInstance().updateFromAttention(data.attentions)

                        val cards = ArrayList<FollowingCard<*>>()
                        if (data.cards != null) {
                            // Cards are parsed in place before use, and each one is marked as a
                            // topic card and tagged with the current tab's track value.
                            CardDeserializeHelper.parseCards(data.cards)
                            cards.addAll(data.cards!!)
                            cards.forEach {
                                it.setAsTopicCard()
                                it.commonArgs3 = if (mView.currentTab != null) mView.currentTab!!.trackValue else ""
                            }
                        }
                        // An empty first page shows the operation card if there is one, since
                        // data.cards then holds just that card; otherwise it shows the error
                        // state.
                        if (isFirstPage() && cards.size == 0) {
                            if (data.oper_info != null) {
                                insertOperCard(data)
                                //显示空数据卡片和运营卡片
                                mView.showCards(isFirstPage(), data.cards, data.drawerTopic)
                            } else {
                                mView.showError()
                            }
                        } else {
                            if (data.oper_info != null) {
                                insertOperCard(data)
                            }
                            // Picture tabs keep only type 2 cards with PaintingCard info, and clip
                            // tabs keep only type 16 cards with VideoClipCard info. With tabs
                            // enabled, a tab with empty types gets the section grouping of
                            // filterTopicCards; every other case passes the cards unchanged.
                            var cardList: List<FollowingCard<*>>? =
                                if (tabsBean?.isPicType() == true) {
                                    val newList = mutableListOf<FollowingCard<*>>()
                                    data.cards?.forEach {
                                        if ("2" == it.type.toString() && it.cardInfo != null
                                            && it.cardInfo is PaintingCard
                                        ) {
                                            it.commonArgs3 = if (mView.currentTab != null) mView.currentTab!!.trackValue else ""

                                            newList.add(it)
                                        }
                                    }
                                    newList
                                } else if (tabsBean?.isClipVideoType() == true) {
                                    val newList = mutableListOf<FollowingCard<*>>()
                                    data.cards?.forEach {
                                        if ("16" == it.type.toString() && it.cardInfo != null
                                            && it.cardInfo is VideoClipCard
                                        ) {
                                            it.commonArgs3 = if (mView.currentTab != null) mView.currentTab!!.trackValue else ""

                                            newList.add(it)
                                        }
                                    }
                                    newList
                                } else if (tabsEnabled) {
                                    if ("" == (tabsBean?.types ?: "")) {
                                        //通用标签
                                        filterTopicCards(data.cards)
                                    } else {
                                        data.cards
                                    }
                                } else {
                                    data.cards
                                }

                            mView.showCards(isFirstPage(), cardList, data.drawerTopic)
                            // The offset advances only on this branch, so an empty first page
                            // leaves the presenter on the first page.
                            offset = data.offset
                            // hasMore 0 stops further paging and shows the end-of-list view.
                            if (data.hasMore == 0) {
                                hasMore.set(false)
                                mView.showEmptyView()
                            }
                        }


                    }
                }

                override fun onFailure(t: Throwable) {
                    super.onFailure(t)
                    synchronized(this) {
                        mView.setEndState(false)
                        if (requestSnapshot != requestId) {
                            return
                        }
                        // On the first page, codes 407007 and 500002 only end loading; every other
                        // failure shows the empty state.
                        if (isFirstPage() && t is BiliApiException && (t.mCode == 407007 || t.mCode == 500002)) {
                            mView.onLoadFinish()
                        } else {
                            mView.showEmpty()
                        }
                    }
                }

                override fun onBefore() {
                    super.onBefore()
                    synchronized(this) {
                        if (requestSnapshot == requestId) {
                            // The loading indicator is shown only for later pages; the first page
                            // hides it.
                            if (isFirstPage()) {
                                hideLoading()
                            } else {
                                showLoading()
                            }
                        }
                    }
                }

                override fun onAfter() {
                    super.onAfter()
                    synchronized(this) {
                        // A stale request must not clear the flag, or a load-more could start
                        // while the current request is still running.
                        if (requestSnapshot == requestId) {
                            BLog.d("NetActionEnum: 数据处理完毕 isRequesting false")
                            isRequesting.set(false)
                        }
                    }
                }

            }
        )

    }

    /**
     * True only after the first page when the server has reported no more data; loadTopic then
     * skips LOADMORE.
     */
    private fun canLoadMore(): Boolean {
        return !isFirstPage() && !hasMore.get()
    }

    open fun isFirstPage(): Boolean {
        return TextUtils.isEmpty(offset)
    }

    /**
     * Puts the operation card at index 0, creating the card list if the reply had none.
     */
    private fun insertOperCard(data: TopicFollowingInfo) {
        var card = FollowingCard<Any?>(-11006, data.oper_info)
        if (data.cards == null) data.cards = ArrayList()
        data.cards!!.add(0, card)
    }

    /**
     * On success the card is built through task 1 of cardFilter; on error slot 1 is completed with
     * true instead, so no task is posted.
     */
    open fun loadActiveUsers() {
        Observable.fromCallable {
            FollowingNetApi.getActiveUsers2(userId, topicKey)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            { response ->
                cardFilter.postTask(1) { addActiveUsersCard(response) }
            },
            {
                cardFilter.complete(1, true)
            }
        )
    }

    /**
     * Does nothing for a null response or an empty user list. Otherwise it records every followed
     * user's uid in AttentionCache before adding the card, and hides its divider on picture tabs.
     */
    private fun addActiveUsersCard(response: ActiveUsersResp?) {
        if (response?.active_users != null) {
            val activeUsers = response.active_users!!
            if (activeUsers.size > 0) {
                activeUsers.forEach {
                    if (it.is_followed == 1) {
                        if (it.user_info != null) {
                            AttentionCache.getInstance().addUid(it.user_info!!.uid)
                        }
                    }
                }

                val card = FollowingCard<Any?>(-11003, response)
                val isTab = mView.currentTab?.isPicType() ?: false
                if (isTab) {
                    //图片动态隐藏分割线
                    card.hideDivider = true
                }

                mView.addCard(card)
            }

        }
    }

    /**
     * The reply goes through TopicWebCallback, which posts to slot 2 of cardFilter.
     */
    open fun loadTopicWeb() {
        FollowingNetApi.loadTopicWeb(userId, topicKey, TopicWebCallback())
    }

    inner class TopicWebCallback : ApiCallback<TopicWebBean>() {

        override fun onSuccess(responseDate: TopicWebBean?) {
            cardFilter.postTask(2) { showTopicWeb(responseDate) }
        }

        /**
         * For a null bean nothing is sent to the view. A bean with component types becomes a card;
         * a bean without any clears the card with null.
         */
        private fun showTopicWeb(data: TopicWebBean?) {
            data?.let {
                if (data.component_types != null && data.component_types!!.size > 0) {
                    mView.updateCard(FollowingCard<TopicWebBean>(-11018, data))
                    return
                }
                mView.updateCard(null)
            }
        }

        /**
         * Completes slot 2 with true on error, as loadActiveUsers does for slot 1.
         */
        override fun onError(t: Throwable) {
            cardFilter.complete(2, true)
        }
    }

    fun setTabsEnabledFlag(flag: Boolean) {
        tabsEnabled = flag
    }

    /**
     * Groups cards under title cards by topic type name and returns null for a null or empty list.
     * Example with tabsShown false and the section names first seen on this page: cards (X,"A"),
     * (X,"A"), (Y,"C") become [title -11031 X, card1, card2, title -10088 Y, card3]. Card1 and
     * card2 get 2dp dividers, and card2's divider is then hidden with width 0 because the next
     * section is "C".
     */
    private fun filterTopicCards(cardList: List<FollowingCard<*>>?): List<FollowingCard<*>>? {
        var totalCardList = cardList
        if (totalCardList != null && !totalCardList.isEmpty()) {
            val temp = ArrayList<FollowingCard<*>>()
            for (card in totalCardList) {
                val typeName = card.description?.topicTypeName
                val type = card.description?.topicType
                // Cards without a type or type name are passed through with no title and no
                // divider change.
                if (type == null || typeName == null) {
                    temp.add(card)
                    continue
                }

                if (!topicTypeNames.contains(typeName)) {

                    topicTypeNames.add(typeName)
                    // 除了已展示tab时的首个"C"类型外，插入标题卡片
                    if (!(type == "C" && tabsShown && topicTypeNames.size == 1)) {
                        val titleCard = if (type == "C") {
                            FollowingCard<Any?>(-10088)
                        } else {
                            FollowingCard<Any?>(-11031)
                        }
                        titleCard.cardInfo = TopicTitleCard(typeName)
                        var lastCard: FollowingCard<*>
                        if (temp.size > 0) {
                            lastCard = temp.get(temp.size - 1)
                            lastCard.hideDivider = (type == "C")
                            lastCard.dividerFormatDp = 0.0f
                        }

                        temp.add(titleCard)
                    }
                    // 继续添加item
                    addCardWithDivider(type, card, temp)
                } else {
                    addCardWithDivider(type, card, temp)
                }
            }
            // Second pass over the cards of type 10001: the card before one hides its divider
            // unless it is a title, and the card itself shows its divider unless a title follows.
            for ((index, card) in temp.withIndex()) {
                if (card.type == 10001) {
                    // 1. 上一张不是标题卡片时，隐藏其分割线
                    if (index != 0 && temp!!.get(index - 1).cardInfo !is TopicTitleCard) {
                        var preCard = temp!!.get(index - 1)
                        preCard.hideDivider = true
                    }
                    // 2. 下一张不是标题卡片时，显示自身分割线
                    if (index + 1 < temp!!.size && temp!!.get(index + 1).cardInfo !is TopicTitleCard) {
                        var cur = temp!!.get(index)
                        cur.hideDivider = false
                    }
                }
            }
            totalCardList = temp
        } else {
            totalCardList = null
        }
        return totalCardList
    }


    /**
     * Types "A" and "S" get a visible 2dp divider; other cards keep their divider settings as they
     * are.
     */
    fun addCardWithDivider(
        cardType: String?,
        card: FollowingCard<*>,
        newList: ArrayList<FollowingCard<*>>
    ) {
        if ("A" == cardType || "S" == cardType) {
            card.hideDivider = false
            card.dividerFormatDp = 2.0f
        }
        newList.add(card)
    }

    companion object
}
