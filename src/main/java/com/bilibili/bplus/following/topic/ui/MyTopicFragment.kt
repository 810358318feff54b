/*
 * Displays a list of topic cards that TopicListPresenter loads, and tracks the page for reporting.
 * onViewCreated builds the duration tracer and the presenter, then triggers a load. The presenter
 * answers through showTopics, which records the count, reports it, hands the topics to the host
 * activity and gives the cards to the adapter. showTopics then feeds the same cards to two scroll
 * listeners, which are attached to the RecyclerView the first time they are needed. onUserAction
 * removes cards from the adapter's list in place.
 */
package com.bilibili.bplus.following.topic.ui

import android.os.Bundle
import android.view.View
import app.player.AppResources8
import app.player.FollowingListFragment
import app.player.TrackablePage
import app.player.PageTrackUtils
import app.player.TopicContract
import app.player.TopicListPresenter
import app.player.ForegroundMonitor2
import com.bilibili.bplus.following.topic.adapter.TopicCardAdapter2
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicInfo
import com.bilibili.bplus.followingcard.card.baseCard.listener.CardActionListener
import com.bilibili.bplus.followingcard.helper.PageTraceHelper
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingReportPageInfo
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.bplus.followingcard.trace.PageTabRegistry
import com.bilibili.bplus.followingcard.trace.util.FollowingTracePageTab
import com.bilibili.bplus.followingcard.trace.util.TracePageTabHolder
import com.bilibili.bplus.followingcard.widget.TintSvgaContainerFrameLayout
import com.bilibili.bplus.followingcard.widget.recyclerView.StickyHeaderScrollListener
import com.bilibili.bplus.followingcard.widget.recyclerView.TopicStickyHeader

class MyTopicFragment : FollowingListFragment<TopicCardAdapter2, TopicListPresenter>(), TopicContract.TopicListView, TrackablePage {

    /**
     * Card count from the latest showTopics call, sent as card_num by getPageParams; it is 0 until
     * the first load.
     */
    private var cardNum: Int = 0
    private var svgaScrollListener: TopicStickyHeader? = null
    private var barVisibilityListener: StickyHeaderScrollListener? = null

    /**
     * Stays true until the first showTopics call and decides whether a feed-view or a refresh
     * event is reported.
     */
    private var firstLoad = true

    override fun createCardListener(): CardActionListener {
        return PageTabRegistry.getPageTabConfig("mytopic")
    }

    override fun getLayoutRes(): Int {
        return AppResources8.LayoutRes2.fragment_following_user_space
    }

    override fun getContainerId(): Int {
        return AppResources8.ViewIds.fl_container
    }

    override fun loadMore() {
    }

    /**
     * Creates only the adapter, with this fragment as its first argument; the presenter is created
     * in onViewCreated instead.
     */
    override fun initPresenter() {
        adapter = TopicCardAdapter2(this, null)
    }

    override fun getTopicType(): Int {
        // This value is also passed to FollowingTracePageTab.INSTANCE.setPageTag on every resume.
        return 22
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        stateHelper = PageTraceHelper.newBuilder("dt_duration")
            .setArgs3("mytopic")
            .build()
        // The presenter must exist before onRefresh runs, because onRefresh reaches it through
        // presenter?. and would silently skip the load if it were null.
        presenter = TopicListPresenter(this)
        onRefresh()
    }

    override fun onResume() {
        super.onResume()
        FollowingTracePageTab.INSTANCE.setPageTag(getTopicType())
        TracePageTabHolder.getInstance().setCurrentTab("mytopic")
        // stateHelper is shown on start and resume and hidden on pause, so its duration tracking
        // follows the page being in the foreground.
        stateHelper?.show()
    }

    override fun onRefresh() {
        super.onRefresh()
        presenter?.loadTopicData()
    }

    override fun onPause() {
        super.onPause()
        stateHelper?.hide()
    }

    override fun onStart() {
        super.onStart()
        stateHelper?.show()
    }

    override fun getPageName(): String {
        // This is the same key that showTopics passes to trackPage.
        return DynamicTraceReporter.buildDynamicKey("my-topic", "0.0.pv")
    }

    override fun getPageParams(): Bundle? {
        val bundle = Bundle()
        bundle.putInt("card_num", cardNum)
        return bundle
    }

    override fun showTopics(cards: ArrayList<FollowingCard<*>>, topics: List<TopicInfo>?, count: Int) {
        showOnlyState(1)
        // Set before trackPage so that the Bundle built by getPageParams carries this load's
        // count.
        cardNum = count
        ForegroundMonitor2.getInstance().trackPage(this, DynamicTraceReporter.buildDynamicKey("my-topic", "0.0.pv"), getPageParams())

        // The first delivery reports dt_mytopic_feed_view and every later one reports
        // dt_mytopic_refresh; both use the count as the message.
        if (firstLoad) {
            firstLoad = false
            FollowingTraceReporter.reportPageInfo(FollowingReportPageInfo("dt_mytopic_feed_view").setMsg(count.toString()).clearPageTabs())
        } else {
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_mytopic_refresh").msg(count.toString()).build())
        }

        // Forwarded only when the host implements TopicNewFragmentContract and the list really is
        // an ArrayList, because onTopicsLoaded takes an ArrayList; otherwise nothing is sent.
        if (topics != null && activity is TopicNewFragmentContract && topics is ArrayList<TopicInfo>) {
            (activity as TopicNewFragmentContract).onTopicsLoaded(topics)
        }
        runThenRefresh(Runnable { adapter?.setData(cards) })
        scheduleExposureCheck()
        // Both sticky-header listeners get the same new card list after the adapter update is
        // queued.
        dispatchToSvgaListener(cards)
        dispatchToBarListener(cards)
    }

    fun dispatchToSvgaListener(cards: ArrayList<FollowingCard<*>>) {
        // Created and attached once per view; later calls only pass in the new cards. view!!
        // requires the fragment's view to exist.
        if (svgaScrollListener == null) {
            svgaScrollListener = TopicStickyHeader(view!!.findViewById<TintSvgaContainerFrameLayout>(AppResources8.ViewIds.fl_container))
            recyclerView?.addOnScrollListener(svgaScrollListener!!)
        }
        svgaScrollListener?.setCards(cards)
    }

    fun dispatchToBarListener(cards: ArrayList<FollowingCard<*>>) {
        if (barVisibilityListener == null) {
            // The callback casts the host to TopicNewActivity to set the guide's visibility, and
            // it is skipped while detached, when activity is null.
            barVisibilityListener = StickyHeaderScrollListener(showCallback = { isFooterHeader ->
                if (activity != null) {
                    (activity as TopicNewActivity).setGuideVisible(isFooterHeader)
                }
            })
            recyclerView?.addOnScrollListener(barVisibilityListener!!)
        }
        barVisibilityListener?.findHeaderIndex(cards)
    }

    /**
     * Removes the card for dynamicId. If it sits right after a -11024/-11020 pair and right before
     * a -11021 card, all four are removed together. Only positions from 2 to size-2 are checked
     * for such a group; anywhere else only the card itself is removed.
     */
    override fun onUserAction(dynamicId: Long) {
        if (adapter == null) {
            return
        }
        // A position outside 0 until size matches neither branch below, so nothing is removed.
        var position = adapter!!.findPositionByDynamicId(dynamicId)
        val cardAdapter = adapter
        val mediaList = cardAdapter?.mediaList
        if (cardAdapter == null || mediaList == null) {
            return
        }
        if (position >= 2 && position < mediaList.size - 1
            && (cardAdapter.getItemAt(position - 2)!! as FollowingCard<*>).type == -11024
            && (cardAdapter.getItemAt(position - 1)!! as FollowingCard<*>).type == -11020
            && (cardAdapter.getItemAt(position + 1)!! as FollowingCard<*>).type == -11021
        ) {
            // Removed from the highest index down so the lower indices still point at the same
            // cards. For example, position 5 removes 6, 5, 4 and 3, then reports 4 removals
            // starting at 3.
            mediaList.removeAt(position + 1)
            mediaList.removeAt(position)
            mediaList.removeAt(position - 1)
            mediaList.removeAt(position - 2)
            position -= 2
            // The list was edited directly, so the adapter is told explicitly about the removed
            // range.
            adapter!!.notifyCardsRemoved(position, 4)
        } else if (position >= 0 && position < mediaList.size) {
            adapter!!.removeAt(position)
        }
    }

    override fun isTrackable(): Boolean {
        return PageTrackUtils.isTrackable(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared along with the view so the next view creates and attaches fresh listeners to its
        // own RecyclerView.
        svgaScrollListener = null
        barVisibilityListener = null
    }

    companion object {

        @JvmStatic
        fun newInstance(): MyTopicFragment {
            return MyTopicFragment()
        }
    }
}
