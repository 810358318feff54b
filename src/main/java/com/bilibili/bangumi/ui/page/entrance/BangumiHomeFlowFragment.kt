/*
 * Shows a home entrance feed for one of two flow types, bangumi or cinema, chosen by the
 * "home_flow_type" argument that the two nested route handlers put into the page route. The home
 * page is fetched from EntranceRepository, delivered on the main thread, turned into adapter
 * items, and may yield a recommend dialog built from its hot recommendation. Lifecycle and
 * visibility callbacks share the flags dataRequested, viewReady, minePending and
 * pendingDialogShow, so the full load, the lighter mine-page refresh and the dialog happen only
 * once the view and data exist. Sign-in and sign-out events trigger a reload, and a dialog shown
 * by the other flow type dismisses this one's dialog.
 */
package com.bilibili.bangumi.ui.page.entrance

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import app.player.CallbackRegistry
import app.player.ChaseHomeTracker
import app.player.HomeFlowConfig
import app.player.PageCallback
import app.player.PageFragment
import app.player.PageKeys
import app.player.PageRoute
import app.player.PageTrackUtils
import app.player.PageViewReporter
import app.player.ResourceIds2
import app.player.RouteHandler3
import app.player.SelectionTracker
import app.player.ThemeUtils
import app.player.TrackablePage
import app.player.BangumiHelper
import com.bilibili.bangumi.common.rxutils.addTo
import com.bilibili.bangumi.common.rxutils.subscribeLogged
import com.bilibili.bangumi.data.common.AccountHelper
import com.bilibili.bangumi.data.page.entrance.EntranceRepository
import com.bilibili.bangumi.data.page.entrance.HomeMinePage
import com.bilibili.bangumi.data.page.entrance.HomePage
import com.bilibili.bangumi.data.page.entrance.HomeRecommendPage
import com.bilibili.bangumi.data.page.entrance.RecommendDetail
import com.bilibili.bangumi.data.page.entrance.RecommendDetailItem
import com.bilibili.bangumi.ui.page.hotrecommend.dialog.ActivitiesRecommendDialog
import com.bilibili.bangumi.ui.page.hotrecommend.dialog.BaseRecommendDialog
import com.bilibili.bangumi.ui.page.hotrecommend.dialog.HotRecommendDialog
import com.bilibili.lib.account.subscribe.Topic
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.router.RouteRequest2
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import tv.danmaku.bili.widget.Banner

class BangumiHomeFlowFragment : EntranceBaseFragment(), PageCallback, PageFragment, TrackablePage {

    /**
     * The numeric type is stored in the fragment arguments and compared against flowType; the same
     * 1 and 2 are passed to the recommend dialogs as their type.
     */
    enum class HomeFlowType(val type: Int) {
        BANGUMI(1),
        CINEMA(2)
    }

    /**
     * act ignores the request contents and returns a route that opens this fragment with the
     * BANGUMI type in its arguments.
     */
    class BangumiFlowRouter : RouteHandler3() {
        override fun act(request: RouteRequest2): Any? {
            return buildRoute(request)
        }

        override fun buildRoute(params: RouteRequest2): PageRoute {
            run {
                val builder = PageRoute.PageRouteBuilder()
                val args = Bundle()
                args.putInt("home_flow_type", BangumiHomeFlowFragment.HomeFlowType.BANGUMI.type)
                builder.setArguments(args)
                builder.setPageClass(BangumiHomeFlowFragment::class.java)
                return builder.build()
            }

        }
    }

    /**
     * Same as BangumiFlowRouter but with the CINEMA type argument.
     */
    class CinemaFlowRouter : RouteHandler3() {
        override fun act(request: RouteRequest2): Any? {
            return buildRoute(request)
        }

        override fun buildRoute(params: RouteRequest2): PageRoute {
            run {
                val builder = PageRoute.PageRouteBuilder()
                val args = Bundle()
                args.putInt("home_flow_type", BangumiHomeFlowFragment.HomeFlowType.CINEMA.type)
                builder.setArguments(args)
                builder.setPageClass(BangumiHomeFlowFragment::class.java)
                return builder.build()
            }

        }
    }

    /**
     * Rebuilt from each successful home page load that has hot items; it is null until then.
     */
    private var recommendDialog: BaseRecommendDialog? = null
    private var flowType: Int = HomeFlowType.BANGUMI.type
    /**
     * Set on pause so the next resume or visibility change refreshes only the mine section;
     * cleared after that refresh and in onDestroyView.
     */
    private var minePending: Boolean = false
    /**
     * True between onViewCreated and onDestroyView; setUserVisibleCompat loads data only while it
     * holds.
     */
    private var viewReady: Boolean = false
    /**
     * Records a wish to show the dialog before any load was requested; bindHomePage consumes it
     * once a dialog exists.
     */
    private var pendingDialogShow: Boolean = false

    override fun getPageCallback(): PageCallback? = asHomeFlowFragment() as PageCallback

    val pageKey: String
        get() = if (flowType == HomeFlowType.BANGUMI.type) HomeFlowConfig.bangumiTab else HomeFlowConfig.cinemaTab

    override fun onAttach(context: Context?) {
        val args = arguments
        // Read before super.onAttach so flowType is set before base-class code runs. Bundle.getInt
        // returns 0 for a missing key, which matches neither type, so every BANGUMI check fails
        // and the cinema branches are taken.
        flowType = if (args != null) args.getInt("home_flow_type") else HomeFlowType.BANGUMI.type
        super.onAttach(context)
    }

    override fun createAdapter(): HomeEntranceAdapter {
        val key = if (flowType == HomeFlowType.BANGUMI.type) HomeFlowConfig.bangumiTab else HomeFlowConfig.cinemaTab
        return HomeEntranceAdapter(this,null, key, 15, PageKeys.bangumiTab)
    }

    override fun loadMore() {
        adapter.loadMore()
    }

    fun asHomeFlowFragment(): BangumiHomeFlowFragment {
        return this
    }

    override fun onHide() {
        BangumiHelper.scrollToPositionSmooth(recyclerView,10)
    }

    override fun onShow() {
        toggleBanners(false)
    }

    override fun onNavigate(params: MutableMap<String, Any?>?) {
        toggleBanners(true)
    }

    override fun onEvent() {
        super.onEvent()
        applyThemeColors()
    }

    /**
     * Walks only the child views currently attached to the recycler, so banners scrolled out of
     * view are not started or stopped; an empty or absent recycler does nothing.
     */
    private fun toggleBanners(autoPlay: Boolean) {
        val recycler = recyclerView
        if (recycler != null) {
            if (recycler.childCount > 0) {
                val last: Int = recycler.childCount - 1
                for (index in 0..last) {
                    val child = recycler.getChildAt(index)
                    if (child is Banner) {
                        if (autoPlay) {
                            child.startFlipping()
                        } else {
                            child.stopFlipping()
                        }
                    }
                }
            }
        }
    }

    /**
     * Recolors the shared divider paint and the list background from the current theme; skipped
     * when the fragment has no context or view.
     */
    private fun applyThemeColors() {
        if (context != null && recyclerView != null) {
            reusePaint.setColor(ThemeUtils.getThemeColor(context, ResourceIds2.ColorIds.daynight_color_divider_line_for_white))
            val recycler = recyclerView
            recycler!!.setBackgroundColor(ThemeUtils.getThemeColor(context, ResourceIds2.ColorIds.daynight_color_view_background2))
        }
    }

    override fun onViewCreated(view: RecyclerView?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CallbackRegistry.getInstance().register(this)
        // skip(1) drops the first emitted login state so only later changes count, and the filter
        // keeps just sign-in and sign-out topics.
        val loginTopics = AccountHelper.observeLoginState().skip(1).filter(SignTopicFilter)
        loginTopics.subscribeLogged({ topic: Topic ->
            loadHomePage()
            // Either topic reloads the page; sign-out also clears all selections held by
            // SelectionTracker.
            if (topic === Topic.SIGN_OUT) {
                SelectionTracker.getInstance().clearAll()
            }
        }).addTo(subscriptions)
        ChaseHomeTracker.reportChaseHomepage()
        viewReady = true
        // A dialog shown for the other flow type closes this one's dialog
        EntranceRepository.observeDialogChange().observeOn(AndroidSchedulers.mainThread()).subscribe(Action1 { type: Int? ->
            if (type != null && type != flowType) {
                recommendDialog?.dismissAllowingStateLoss()
            }
        }, IgnoreErrorAction).addTo(subscriptions)
    }

    /**
     * A lighter update than loadHomePage: it runs only for a logged-in user with items already
     * built, and replaces just the mine section.
     */
    private fun refreshMinePage() {
        if (AccountHelper.isLoggedIn() && this.adapter.getDataCount() != 0) {
            val source: Observable<HomeMinePage>

            if (flowType == HomeFlowType.BANGUMI.type) {
                source = EntranceRepository.getMineBangumi()
            } else {
                source = EntranceRepository.getMineCinema()
            }

            source.observeOn(AndroidSchedulers.mainThread()).subscribeLogged({ page ->
                adapter.updateMinePage(page)
            }).addTo(subscriptions)
        }
    }

    /**
     * Set when loadHomePage starts, before any data arrives; cleared in onDestroyView so a
     * recreated view loads again.
     */
    private var dataRequested = false

    override fun setUserVisibleCompat(isVisibleToUser: Boolean) {
        super.setUserVisibleCompat(isVisibleToUser)
        // If a load was already requested the dialog is shown at once (a no-op while
        // recommendDialog is still null); otherwise the request waits in pendingDialogShow for
        // bindHomePage.
        if (isVisibleToUser) {
            if (dataRequested) {
                showRecommendDialogFragment()
            } else {
                pendingDialogShow = true
            }
            if (viewReady) {
                // An empty adapter takes a full load; otherwise a pending mine refresh runs alone,
                // so a single visibility change never does both.
                when {
                    this.adapter.getDataCount() == 0 -> loadHomePage()
                    minePending -> {
                        refreshMinePage()
                        minePending = false
                    }
                }
            }
            reportFirstShow()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result for request code 30000 that ends with RESULT_OK reloads the whole page.
        if (requestCode == 30000 && resultCode == Activity.RESULT_OK) {
            loadHomePage()
        }

    }

    override fun onResume() {
        super.onResume()
        // Both branches refresh a pending mine page; only the not-yet-requested branch first loads
        // when the adapter is empty. Example: pause sets minePending, then resume with items
        // present calls refreshMinePage and clears the flag.
        if (!dataRequested) {
            if (adapter.getDataCount() == 0) {
                loadHomePage()
                return
            }
            if (minePending) {
                refreshMinePage()
                minePending = false
            }
        } else if (minePending) {
            refreshMinePage()
            minePending = false
        }
    }

    override fun onPause() {
        super.onPause()
        minePending = true
    }

    override fun onDestroyView() {
        CallbackRegistry.getInstance().unregister(this)
        super.onDestroyView()
        viewReady = false
        dataRequested = false
        minePending = false
        ImageLoader.getInstance().release()
    }

    override fun onRefresh() {
        super.onRefresh()
        // A pull-to-refresh asks bindHomePage to show the dialog again once the new data arrives.
        pendingDialogShow = true
        loadHomePage()
    }

    private fun loadHomePage() {
        // Set first, so a visibility change during the request shows the dialog directly instead
        // of deferring it.
        dataRequested = true
        hideErrorState()
        showLoadingState()
        val source: Observable<HomePage>

        if (flowType == HomeFlowType.BANGUMI.type) {
            source = EntranceRepository.getHomePage()
        } else {
            source = EntranceRepository.getCinemaHomePage()
        }

        // On failure the error state replaces content only when no items exist yet; the error tip
        // is shown in every failure case.
        source.observeOn(AndroidSchedulers.mainThread()).subscribe(Action1 { page: HomePage ->
            val minePage = page.minePage
            if ((minePage?.favorCount ?: 0) > 0) {
            }

            adapter.buildItems(page)
            hideLoadingState()
            showContent(view)
            bindHomePage(page)
        }) { throwable: Throwable? ->
            hideLoadingState()
            if (adapter.getDataCount() <= 0) {
                showErrorState()
            }

            showErrorTips(view)
        }.addTo(subscriptions)
    }

    /**
     * A dialog is built only when the hot recommendation has at least one item; the first item's
     * linkType of 1 selects HotRecommendDialog, any other value ActivitiesRecommendDialog.
     */
    private fun bindHomePage(page: HomePage) {
        val recommendPage: HomeRecommendPage? = page.recommendPage
        if (recommendPage != null) {
            val hot: RecommendDetail? = recommendPage.hot
            if (hot != null) {
                val items: List<RecommendDetailItem>? = hot.items
                if (items != null && items.isNotEmpty()) {
                    val type: Int
                    if (flowType == HomeFlowType.BANGUMI.type) {
                        type = 1
                    } else {
                        type = 2
                    }

                    if (hot.items!![0].linkType == 1) {
                        recommendDialog = HotRecommendDialog.createInstance(hot, type)
                    } else {
                        recommendDialog = ActivitiesRecommendDialog.newInstance(hot, type)
                    }

                    // Covers a show request made before data existed, such as a refresh or an
                    // early visibility change.
                    if (pendingDialogShow) {
                        pendingDialogShow = false
                        showRecommendDialogFragment()
                    }
                }
            }
        }

    }

    /**
     * Shows nothing unless the dialog agrees via shouldShow. It then notifies the repository with
     * this flowType, which makes the other flow type's fragment dismiss its dialog, and adds the
     * dialog only if it is not added and no fragment already holds the tag.
     */
    private fun showRecommendDialogFragment() {
        val dialog = recommendDialog
        if (dialog != null && dialog.shouldShow()) {
            EntranceRepository.notifyDialogChanged(this.flowType)
            val current = recommendDialog
            if (current != null && !current.isAdded) {
                if (fragmentManager?.findFragmentByTag("BangumiRecommendDialogFragment") == null) {
                    recommendDialog?.show(fragmentManager, "BangumiRecommendDialogFragment")
                }
            }
        }
    }

    protected fun getInstanceKey(): String {
        return (if (flowType == HomeFlowType.BANGUMI.type) "pgc.bangumi-tab" else "pgc.cinema-tab")
    }

    override fun getPageParams(): Bundle? = null

    /**
     * The page name and the instance key both follow flowType, so cinema pages report under their
     * own keys.
     */
    override fun getPageName(): String = if (flowType == HomeFlowType.BANGUMI.type) "pgc.bangumi-tab.0.0.pv" else "pgc.cinema-tab.0.0.pv"


    /**
     * statsReported lives in the companion object, so this page view is reported once per process
     * across all instances and both flow types, not once per fragment.
     */
    private fun reportFirstShow() {
        if (!statsReported) {
            PageViewReporter.reportPageView(1, 2, 1)
            statsReported = true
        }

    }

    override fun isTrackable(): Boolean {
        return PageTrackUtils.isTrackable(this)
    }


    /**
     * Passes only sign-out and sign-in topics; a null topic is rejected.
     */
    private object SignTopicFilter : Func1<Topic, Boolean> {
        override fun call(topic: Topic?): Boolean? {
            return isSignTopic(topic)
        }

        fun isSignTopic(topic: Topic?): Boolean {
            return topic === Topic.SIGN_OUT || topic === Topic.SIGN_IN
        }
    }


    /**
     * Error handler for the dialog-change stream that swallows every throwable.
     */
    private object IgnoreErrorAction : Action1<Throwable> {
        override fun call(throwable: Throwable?) {
            ignoreError(throwable)
        }

        fun ignoreError(throwable: Throwable?) {
        }
    }

    companion object {
        private var statsReported: Boolean = false
    }
}
