/*
 * Shows search results as a card list and reports follow and unfollow taps on those cards as trace
 * events. search() needs the presenter, which exists only after onViewCreated, so an earlier call
 * is stored as a Runnable and run from there. The presenter sends results back through
 * onSearchResult: page 0 replaces the list and later pages are appended, and loadMore repeats the
 * stored query. The scroll listener keeps the highest last-visible item position in currentPage,
 * and search() resets it. The follow and unfollow handlers read the card's index from the
 * adapter's list.
 */
package app.player

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bilibili.bplus.following.publish.adapter.CardListAdapter
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.card.baseCard.listener.CardActionListener
import com.bilibili.bplus.followingcard.card.baseCard.listener.CardInfoProvider
import com.bilibili.bplus.followingcard.helper.PageTraceHelper
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter
import com.bilibili.bplus.followingcard.trace.FollowingEventInfo
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.bplus.followingcard.trace.PageTabRegistry
import com.bilibili.bplus.followingcard.trace.util.FollowingTracePageTab
import com.bilibili.lib.account.BiliAccount
import java.util.concurrent.atomic.AtomicBoolean

class FollowingSearchResultFragment : FollowingListFragment<CardListAdapter, FollowingSearchPresenter>(), PublishContract2.View2, TrackablePage, CardInfoProvider {
    override fun createCardListener(): CardActionListener {
        return PageTabRegistry.getPageTabConfig("feedsearch")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The monitor is told visible = !hidden, so hiding the fragment reports it as not visible.
        ForegroundMonitor2.get().onVisibilityChanged(this, !hidden)
    }

    // Search requested before the view was created; run once the presenter exists
    private var pendingTask: Runnable? = null
    /**
     * This holds an item position, not a page number, and it only grows until search() sets it
     * back to 0.
     */
    var currentPage = 0
    val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, state: Int) {
            val layoutManager = recyclerView.let {
                it.layoutManager as? LinearLayoutManager
            } ?: return

            var position = layoutManager.findLastVisibleItemPosition()
            // While the presenter reports more pages, one is subtracted. For example, a last
            // visible position of 10 becomes 9.
            position -= if (isEnabled()) 1 else 0
            // The value keeps its maximum. If currentPage is 9 and the user scrolls back so
            // position 3 is last, it stays 9.
            currentPage = if (position > currentPage) position else currentPage
        }
    }

    override fun isTrackable(): Boolean {
        return PageTrackUtils.isTrackable(this)
    }

    /**
     * These are the map keys under which bindViews stores the searching view and the failure view
     * for showOnlyState.
     */
    private val loadingType = 4
    private val failType = 5

    var query: String = ""
    private var trackId = ""

    fun setTrackId(id: String) {
        trackId = id
    }

    var tabType: String = "0"
    override fun getLayoutRes() = AppResources8.LayoutRes.fragment_following_vertical_search_result
    override fun getContainerId() = AppResources8.ViewIds.fl_root

    /**
     * This is set once in onViewCreated, after the presenter is created, and it is never cleared
     * in this class.
     */
    private val viewReady = AtomicBoolean(false)

    companion object {
        // Stores the current account's mid under "uid" in the fragment arguments.
        fun newInstance(context: Context)
                = FollowingSearchResultFragment().apply {
            arguments = Bundle().apply {
                putLong("uid", BiliAccount.getInstance(context).mid)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The state views are registered on the inflated view before onViewCreated runs.
        return bindViews(super.onCreateView(inflater, container, savedInstanceState))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is created here, not in initPresenter, which is why search() stores its work in
        // pendingTask until now.
        presenter = FollowingSearchPresenter(this)
        viewReady.set(true)
        // Both retry views repeat the last query that was stored.
        tryAgainView?.setOnClickListener {
            search(query)
        }
        view.findViewById<View?>(AppResources8.ViewIds.try_again_https)?.setOnClickListener {
            search(query)
        }

        // This runs after the presenter and the retry listeners exist. The field is cleared so the
        // stored search runs only once.
        pendingTask?.run()
        pendingTask = null
        recyclerView!!.addOnScrollListener(scrollListener)
        // onResume shows this helper and onPause hides it.
        stateHelper = PageTraceHelper.newBuilder("dt_duration")
                .setArgs3("feedsearch").build()
    }

    override fun onResume() {
        super.onResume()
        FollowingTracePageTab.INSTANCE.setPageTag(getTopicType())
        stateHelper?.show()
    }

    override fun onPause() {
        super.onPause()
        stateHelper?.hide()
    }

    private fun bindViews(view: View): View {
        stateViews?.apply {
            put(loadingType, view.findViewById(AppResources8.ViewIds.following_searching))
            put(failType, view.findViewById(AppResources8.ViewIds.fail_wrapper_https))
        }
        // Pull-to-refresh is turned off, so only search() and loadMore request data.
        refreshLayout?.isEnabled = false
        return view
    }

    override fun hideLocation(): String {
        return query
    }

    override fun getJumpUrl() = tabType.toString()

    /**
     * Returns false when the presenter is null, which makes the index adjustments in the scroll
     * listener and the follow handlers depend on paging state.
     */
    override fun isEnabled() = presenter?.hasMore ?: false

    /**
     * Resets the scroll maximum and the presenter before the new keyword is stored and sent, so
     * that later loadMore calls use this keyword.
     */
    fun search(keyword: String) {
        if (viewReady.get()) {
            currentPage = 0
            presenter?.reset()
            query = keyword
            presenter?.search(context!!, keyword)
        } else {
            // Each call made before the view exists overwrites the previous Runnable, so only the
            // last keyword is searched.
            pendingTask = Runnable {
                currentPage = 0
                presenter?.reset()
                query = keyword
                presenter?.search(context!!, keyword)
            }
        }
    }

    override fun getPageParams() = Bundle().apply {
        putString("query", query)
    }

    override fun getPageName(): String {
        return DynamicTraceReporter.buildDynamicKey("search-result-dt", "0.0.pv")
    }

    override fun loadMore() {
        // Uses the stored query. Which page is fetched is up to the presenter.
        presenter?.search(context!!, query)
    }

    override fun onSearchResult(page: Int, cards: List<FollowingCard<*>>) {
        // A first page scrolls to the top and replaces the adapter data. Any other page number
        // only appends.
        if (page == 0) {
            recyclerView?.scrollToPosition(0)
            runThenRefresh(Runnable {
                adapter?.setData(cards as List<FollowingCard<Any>>)
            })
            scheduleExposureCheck()
            // The post delays this until after the new layout, so currentPage is recomputed from
            // the new rows. For example, if items 0–5 are visible and more pages exist, it becomes
            // 4.
            recyclerView!!.post {
                scrollListener.onScrollStateChanged(recyclerView!!, 0)
            }
        } else {
            adapter?.appendItems(cards as List<FollowingCard<Any>>)
        }
    }

    override fun initPresenter() {
        // Only the adapter is created here. The presenter is created in onViewCreated.
        adapter = CardListAdapter(this@FollowingSearchResultFragment, null)
    }

    override fun getTopicType(): Int {
        return 17
    }

    override fun hideLoading() {
        showOnlyState(1)
    }

    /**
     * Shows the view registered under loadingType (the searching view) in bindViews.
     */
    override fun showEmpty() {
        showOnlyState(loadingType)
    }

    override fun showEmptyView() {
        showOnlyState(2)
    }

    override fun showErrorView() {
        showOnlyState(3)
    }

    override fun showError() {
        showOnlyState(failType)
    }

    override fun onFollowAction(card: FollowingCard<*>?, position: Long, followed: Boolean) {
        super.onFollowAction(card, position, followed)
        if (adapter != null) {
            val list = (adapter as CardListAdapter).mediaList
            if (list != null) {
                // A card that is not in the list gives -1, and then no event is sent.
                var index = list.indexOf(card)
                if (index != -1) {
                    // Only index 0 is changed, and only while more pages exist. It is reported as
                    // "1", while index 3 stays "3".
                    if (isEnabled() && index == 0) {
                        index = 1
                    }
                    FollowingTraceReporter.reportEvent(
                            FollowingEventInfo.FollowingEventInfoBuilder
                                    .ofEvent("dynamic_vertical")
                                    .setPage(query)
                                    .setOrigName(jumpUrl)
                                    .setDynamicId("focus")
                                    .setLoginFlags(true)
                                    .setOrigType("动态")
                                    .setDynamicType(card!!.getDynamicId().toString().plus(""))
                                    .setMark(index.toString())
                                    .build()
                    )
                }
            }
        }
    }

    override fun onUnfollowAction(card: FollowingCard<*>?, position: Long, status: Boolean) {
        super.onUnfollowAction(card, position, status)
        // Reports only when status is false. Otherwise it keeps the index rules of onFollowAction
        // and sends the login flag as false.
        if (!status && adapter != null) {
            val list = (adapter as CardListAdapter).mediaList
            if (list != null) {
                var index = list.indexOf(card)
                if (index != -1) {
                    if (isEnabled() && index == 0) {
                        index = 1
                    }
                    FollowingTraceReporter.reportEvent(
                            FollowingEventInfo.FollowingEventInfoBuilder
                                    .ofEvent("dynamic_vertical")
                                    .setPage(query)
                                    .setOrigName(jumpUrl)
                                    .setDynamicId("focus")
                                    .setLoginFlags(false)
                                    .setOrigType("动态")
                                    .setDynamicType(card!!.getDynamicId().toString().plus(""))
                                    .setMark(index.toString())
                                    .build()
                    )
                }
            }
        }
    }
}
