/*
 * Shows the following feed to a user who may not be logged in, as a FollowingListFragment backed
 * by a HotTopicPresenter and a FollowingListAdapter. Creating the view draws a random fake uid,
 * which serves as topicId and is passed as a play parameter. onViewCreated builds the presenter
 * and refreshes, and the presenter answers through showCards, showHotTopic, showError and
 * showEmpty. A companion loggedOut flag, set by createFragment and rechecked against the account
 * on every resume, chooses the adapter's mode; when it changes, the adapter is rebuilt and the
 * feed refreshed. While logged out, tapping follow starts login and follow results are cached
 * locally.
 */
package com.bilibili.bplus.following.home.ui.nologin

import app.player.AccountLoginHelper
import app.player.CardState
import app.player.ErrorRetryCallback
import app.player.FollowingListAdapter
import app.player.FollowingListFragment
import app.player.ForegroundMonitor2
import app.player.HotTopicContract
import app.player.HotTopicPresenter
import app.player.PageTrackUtils
import app.player.R
import app.player.RecyclerScrollHelper
import app.player.ToastHelper
import app.player.TrackablePage
import com.bilibili.base.BiliContext
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.HotTopic
import com.bilibili.bplus.followingcard.card.baseCard.listener.CardActionListener
import com.bilibili.bplus.followingcard.helper.AttentionCache
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingReportPageInfo
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.bplus.followingcard.trace.PageTabRegistry
import com.bilibili.bplus.followingcard.trace.util.FollowingTracePageTab
import com.bilibili.bplus.followingcard.trace.util.TracePageTabHolder
import com.bilibili.bplus.followingcard.widget.vote.VoteMarker
import com.bilibili.lib.account.BiliAccount
import com.bilibili.magicasakura.widgets.TintFrameLayout

class NoLoginFollowingFragment : FollowingListFragment<FollowingListAdapter, HotTopicPresenter>(), HotTopicContract.View, ErrorRetryCallback, TrackablePage, VoteMarker {

    protected override fun getLayoutRes(): Int {
        return R.layout.fragment_following_user_space
    }

    override fun getContainerId(): Int {
        return R.id.fl_container
    }

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: android.os.Bundle?): android.view.View {
        // 随机生成未登录用户的假uid
        fakeUid = Math.round(Math.random() * java.lang.Long.MAX_VALUE)
        FollowingTraceReporter.reportPageInfo(FollowingReportPageInfo.FollowingReportPageInfoBuilder
                .create("dt_nologin_page")
                .build())
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * This returns 0 until onCreateView has run.
     */
    override val topicId: Long
        get() = fakeUid

    private var fakeUid: Long = 0

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TintFrameLayout>(R.id.fl_container).setBackgroundResource(R.color.card_gray)
        // The presenter must be set before onRefresh, because onRefresh and refreshData reach it
        // through safe calls and would silently do nothing if it were null.
        presenter = HotTopicPresenter(this)
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()
        loadMoreListener?.setHasMore(true)
        // Resetting the presenter before loading makes a refresh start from the first page;
        // loadMore skips this reset and reuses the presenter's state.
        presenter?.reset()
        refreshData()
        presenter?.requestHotTopic()
    }

    protected override fun loadMore() {
        refreshData()
    }

    fun refreshData() {
        context?.let {
            presenter?.loadHotTopics(it)
        }
    }

    protected override fun createCardListener(): CardActionListener {
        return PageTabRegistry.getPageTabConfig("nologin")
    }

    protected override fun initPresenter() {
        // initPresenter builds only the adapter, using the shared loggedOut flag; the presenter
        // itself is created in onViewCreated.
        if (adapter == null) {
            adapter = FollowingListAdapter(this, null, loggedOut)
        }
        showOnlyState(1)
        if (loggedOut) {
            adapter?.reloadCards()
        }
    }

    override fun getTopicType(): Int {
        return 23
    }

    override fun onResume() {
        super.onResume()
        FollowingTracePageTab.INSTANCE.setPageTag(getTopicType())
        TracePageTabHolder.getInstance().setCurrentTab("nologin")
        // Example: the fragment was created logged out (flag true) and the user then logs in, so
        // status is false. The flag flips, a logged-in adapter replaces the old one and the feed
        // reloads. An unchanged status leaves everything as it was.
        val status = !BiliAccount.get(context).isLoggedIn
        if (status != loggedOut) {
            loggedOut = status
            adapter = FollowingListAdapter(this, null, loggedOut)
            recyclerView?.setAdapter(adapter)
            onRefresh()
        }
    }

    override fun showCards(refresh: Boolean, cards: List<FollowingCard<*>>) {
        if (refresh) {
            // A refresh replaces every item except the card types in cardIds, which stay in place,
            // and then schedules an exposure check. Paging appends instead.
            runThenRefresh { adapter?.replaceItemsExceptTypes(cards, FollowingListAdapter.cardIds) }
            scheduleExposureCheck()
        } else {
            adapter?.appendCards(cards)
        }
    }

    override fun showHotTopic(cardInfo: HotTopic?) {
        // A null HotTopic, a null list and an empty list all count as zero topics, and the adapter
        // only refreshes the hot-topic position.
        val topicSize = cardInfo?.list?.size ?: 0
        if (topicSize == 0) {
            adapter!!.refreshHotTopicPosition()
        } else {
            val card = FollowingCard<HotTopic>(- 10089)
            card.cardInfo = cardInfo
            // isAtTop is read before the card is placed, because placing it can shift the list.
            // Only a list that was at the top is scrolled, to card type -11026 when logged out or
            // to this hot-topic card's type -10089 otherwise.
            val isAtTop : Boolean = isAtTop()
            adapter!!.placeHotTopicCard(card)
            if(isAtTop){
                if(loggedOut){
                    RecyclerScrollHelper.scrollToIndex(recyclerView!!, adapter!!.findPositionByCardType(-11026))
                }else{
                    RecyclerScrollHelper.scrollToIndex(recyclerView!!, adapter!!.findPositionByCardType(-10089))
                }
            }
        }
    }

    override fun getPageName(): String {
        return DynamicTraceReporter.buildDynamicKey("nologin", "0.0.pv")
    }

    override fun getPageParams(): android.os.Bundle? {
        return null
    }

    override fun isTrackable(): Boolean {
        return PageTrackUtils.isTrackable(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        ForegroundMonitor2.getInstance().onPageVisibilityChanged(this, !hidden)
    }

    override fun retry3() {

    }

    override fun showError() {
        // A null adapter gives null and takes the first branch. In that branch, load-more stops
        // only if hasContent is true. The else branch runs only for exactly -1; it clears every
        // card not in cardIds and stops load-more.
        val userNotEmpty = adapter?.findLastIndexNotOfTypes(FollowingListAdapter.cardIds)
        if (userNotEmpty == null || userNotEmpty != -1) {
            if (hasContent()) {
                loadMoreListener?.setHasMore(false)
            }
        } else {
            val cards = ArrayList<FollowingCard<*>>()
            adapter?.replaceItemsExceptTypes(cards, FollowingListAdapter.cardIds)
            loadMoreListener?.setHasMore(false)
        }
    }

    override fun showEmpty() {
        // Takes the same branches as showError, so an empty result and an error leave the list in
        // the same state.
        val userNotEmpty = adapter?.findLastIndexNotOfTypes(FollowingListAdapter.cardIds)
        if (userNotEmpty == null || userNotEmpty != -1) {
            if (hasContent()) {
                loadMoreListener?.setHasMore(false)
            }
        } else {
            val cards = ArrayList<FollowingCard<*>>()
            adapter?.replaceItemsExceptTypes(cards, FollowingListAdapter.cardIds)
            loadMoreListener?.setHasMore(false)
        }
    }

    protected override fun onFollowCard(topicItemCard: FollowingCard<*>?) {
        super.onFollowCard(topicItemCard)
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                .eventId("dt_card_rightfollow_click")
                .followingCard(topicItemCard)
                .build())
    }

    override fun onFollowAction(followTag: FollowingCard<*>?, uid: Long, isFollow: Boolean) {
        val biliAccount = BiliAccount.get(context)
        // While logged out, no request is made through super; the user sees the follow-succeeded
        // toast and the uid is only added to AttentionCache.
        if (!biliAccount.isLoggedIn) {
            val context = BiliContext.getApplication()
            if (context != null) {
                ToastHelper.showShort(context, context.getString(R.string.tip_follow_succeed))
            }
            AttentionCache.getInstance().addUid(uid)
        } else {
            super.onFollowAction(followTag, uid, isFollow)
        }
    }

    protected override fun onFollowClick(card: FollowingCard<Any>?) {
        val biliAccount = BiliAccount.get(context)
        if (!biliAccount.isLoggedIn) {
            // While logged out, the tapped card is kept in actionState with an idle state before
            // login starts with request code 0.
            actionState.state = CardState.TYPE_IDLE
            actionState.card = card
            AccountLoginHelper.startLoginFromFragment(this@NoLoginFollowingFragment, 0)
        } else {
            super.onFollowClick(card)
        }
    }

    override fun initUid() {
        // The uid is set from the account before super.initUid, so the base class sees the current
        // mid.
        uid = BiliAccount.get(context).getMid()
        super.initUid()
    }

    override fun onPreparePlay() {
        // The params are cleared first, so the base class prepares playback with fakeUid as the
        // only entry.
        cardHolder.params.apply {
            clear()
            put("fakeUid", fakeUid)
        }
        super.onPreparePlay()
    }

    private fun hasContent(): Boolean {
        // This is false only when both card types are absent. With a null adapter both comparisons
        // are null == -1, which is false, so it returns true.
        return !(adapter?.findPositionByCardType(-11027) == -1 && adapter?.findPositionByCardType(-11025) == -1)
    }

    companion object {

        /**
         * This flag lives in the companion object, so every instance shares it and a new
         * createFragment call changes it for existing ones. It defaults to true.
         */
        private var loggedOut = true

        @JvmStatic
        fun newInstance(): NoLoginFollowingFragment {
            return createFragment(true)
        }

        fun setLoggedOut(loggedOut: Boolean) {
            this.loggedOut = loggedOut
        }

        /**
         *
         * @param isHidden true 表示未登录样式
         */
        @JvmStatic
        fun createFragment(isHidden: Boolean): NoLoginFollowingFragment {
            // isHidden becomes the shared loggedOut flag before the fragment is built; newInstance
            // always passes true. The arguments bundle is left empty.
            val loggedOut = isHidden
            NoLoginFollowingFragment.setLoggedOut(loggedOut)
            val args = android.os.Bundle()
            val fragment = NoLoginFollowingFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
}
