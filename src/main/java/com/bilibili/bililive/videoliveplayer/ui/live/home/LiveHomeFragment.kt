/*
 * Drives a live home feed shown as a two-column grid: onCreate registers item view-holder
 * factories on the adapter, onViewCreated wires pull-to-refresh, the grid, spacing decoration and
 * entrance button, and the presenter reports back through the HomeView callbacks that update the
 * adapter. The presenter is registered in onCreateView and unregistered in onDestroyView, so it is
 * live exactly while a view exists. Visibility state is split into userVisible and paused, which
 * combine into isResumedAndVisible; that flag gates banner auto-scroll, the autoplay helper and
 * first-draw callbacks. The companion opens live rooms from card data, and the nested route
 * handler picks the teenager-mode or normal fragment class.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home


import com.bilibili.norraria.videoliveplayer.ui.live.home.AutoPlayCardHelper
import com.bilibili.norraria.videoliveplayer.ui.live.home.LiveHomePresenter
import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import app.player.BaseRefreshFragment
import app.player.NetworkMonitor
import app.player.LiveFollowNotifier
import app.player.LiveLog
import app.player.LiveRoomRoutes
import app.player.LiveUserRoutes
import app.player.PageCallback
import app.player.PageFragment
import app.player.PageRoute
import app.player.PageTrackUtils
import app.R
import app.player.RouteHandler3
import app.player.TeenagerModeManager
import app.player.ThemeUtils
import app.player.ToastHelper
import app.player.TrackablePage
import com.bilibili.norraria.blps.liveplayer.apis.beans.LivePlayerInfo
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.bililive.videoliveplayer.ui.home.v4.widgets.LiveEntranceButton
import com.bilibili.norraria.videoliveplayer.ui.live.home.viewholders.ActivityBannerViewHolder
import com.bilibili.norraria.videoliveplayer.ui.live.home.viewholders.ActivityCardViewHolder
import com.bilibili.norraria.videoliveplayer.ui.live.home.viewholders.ActivityRoomViewHolder
import com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders.ActivityVideoViewHolder
import com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders.AttentionAvatarViewHolder
import com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders.AttentionCardViewHolder
import com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders.AttentionCardViewHolder2
import com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders.AttentionHeadViewHolder
import com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders.AttentionViewHolder
import com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders.BannerViewHolder
import com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders.GuardTipViewHolder
import com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders.HomeEntranceViewHolder
import com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders.HourRankViewHolder
import com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders.LiveStdCardViewHolder
import com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders.LoadAllViewHolder
import com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders.PartitionViewHolder
import com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders.RecommendHeadViewHolder
import com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders.StarShowViewHolder
import com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders.ViewMoreViewHolder
import app.player.ScreenUtils
import com.bilibili.norraria.videoliveplayer.watchtime.LiveWatchTimeController
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ImageScrollListener
import com.bilibili.lib.router.RouteRequest2
import com.bilibili.lib.ui.BaseFragment
import tv.danmaku.android.log.BLog
import tv.danmaku.bili.widget.RecyclerView
import tv.danmaku.bili.widget.swiperefresh.TintSwipeRefreshLayout
import java.util.ArrayList
import com.bilibili.norraria.videoliveplayer.ui.requireView

class LiveHomeFragment : BaseFragment(), PageCallback, PageFragment, TrackablePage, HomeView {

    /**
     * Constructed with this fragment as its view, and held in a field, so the same presenter
     * serves every view the fragment creates.
     */
    val contentLoader = LiveHomePresenter(this)

    /**
     * Kept in a field, so it outlives onDestroyView; onViewCreated checks its item count to decide
     * whether to build modules or reuse existing items.
     */
    private val adapter = LiveHomeAdapter()
    /**
     * Holds only the latest dialog from showMessageDialog, so onDestroyView can dismiss it; an
     * earlier dialog's reference is overwritten.
     */
    private var dialog: Dialog? = null
    /**
     * Receives every lifecycle signal below (attach, onPause/onResume, setUserVisible,
     * resume/release, destroy), so its calls must stay paired with the fragment's own lifecycle.
     */
    private var exposureTracker = AutoPlayCardHelper()
    /**
     * Started in onResume with a callback that reloads home data and stopped in onPause, both only
     * while the page is user-visible.
     */
    private val visibilityTracker = LiveHomeRefreshHelper()
    private var userVisible = false
    private var paused = false
    /**
     * Set in onDestroyView; the next visible onResume then skips exposureTracker.resume once and
     * clears the flag.
     */
    private var skipNextResume: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LiveWatchTimeController.initHandler()

        // The activity-card and recommend-head factories get callbacks that route clicks back into
        // this fragment; the standard-card and attention factories get childFragmentManager.
        adapter.registerFactories(
                BannerViewHolder.BannerFactory(),
                HomeEntranceViewHolder.EntranceFactory(),
                ActivityCardViewHolder.ActivityCardViewHolderFactory { index, card -> onActivityCardSubscribeClick(index, card) },
                HourRankViewHolder.Factory(),
                ActivityBannerViewHolder.ActivityBannerViewHolderFactory(),
                ActivityRoomViewHolder.ActivityRoomViewHolderFactory(),
                ActivityVideoViewHolder.ActivityVideoViewHolderFactory(),
                GuardTipViewHolder.Factory(),
                StarShowViewHolder.StarShowFactory(),
                LiveStdCardViewHolder.Factory(childFragmentManager),
                AttentionHeadViewHolder.HeadFactory(),
                PartitionViewHolder.PartitionFactory(),
                RecommendHeadViewHolder.RecommendHeadFactory { info -> onRefreshClicked(info) },
                AttentionViewHolder.AttentionFactory(childFragmentManager),
                AttentionCardViewHolder.CardFactory(),
                LoadAllViewHolder.LoadAllFactory(),
                ViewMoreViewHolder.Factory(),
                AttentionAvatarViewHolder.AttentionAvatarViewHolderFactory(),
                AttentionCardViewHolder2.Creator()
                )
    }

    /**
     * If the adapter still has more rooms for this module, the presenter is asked to refresh it
     * with the currently followed ids; otherwise the adapter expands locally, the module's loading
     * flag is cleared and its rooms info is removed.
     */
    private fun onRefreshClicked(info: ModuleRoomsItem) {
        if (adapter.hasMoreRooms(info)) {
            contentLoader.refreshModule(info, adapter.getAttentionIds())
        } else {
            adapter.loadMoreRooms()
            info.setLoading(false)
            adapter.removeRoomsInfo(info)
        }
    }

    /**
     * The adapter position and card pass unchanged to the presenter.
     */
    private fun onActivityCardSubscribeClick(index: Int, card: NorraRiaHomePage.Card) {
        contentLoader.onSubscribeClick(index, card)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        LiveFollowNotifier.getInstance().release()
    }

    /**
     * Returns the fragment itself as its own PageCallback.
     */
    override fun getPageCallback(): PageCallback? {
        return asFragment()
    }

    fun asFragment(): LiveHomeFragment {
        return this
    }

    /**
     * Only writes a log line, and only when LiveLog reports level 3 enabled; args are never read.
     */
    override fun onNavigate(args: Map<String, Any>?) {
        if (LiveLog.isLevelEnabled(3)) {
            val logMessage = try {
                "onPageSelected"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i("LiveHomeFragment", logMessage ?: "");
        }
    }

    /**
     * Besides the level-gated log line, releases the autoplay helper.
     */
    override fun onShow() {
        if (LiveLog.isLevelEnabled(3)) {
            val logMessage = try {
                "onPageUnselected"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i("LiveHomeFragment", logMessage ?: "");
        }
        exposureTracker.release()
    }

    override fun onHide() {
        if (LiveLog.isLevelEnabled(3)) {
            val logMessage = try {
                "onPageReSelected"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i("LiveHomeFragment", logMessage ?: "");
        }
        // Picking the tab again reloads the data, jumps the list to the top and reports the icon
        // click.
        contentLoader.requestHomeData()
        BaseRefreshFragment.scrollToTop(requireView().findViewById(R.id.recyclerView))
        EventReporter.report(LiveClickEventTask.Builder().setEventId("live_index_icon_click").build())
    }

    /**
     * The list is made visible before the page is handed to the adapter, as in showRecommendPage
     * and the reused-adapter branch of onViewCreated.
     */
    override fun bindHomeData(data: NorraRiaHomePage) {
        if (LiveLog.isLevelEnabled(3)) {
            val logMessage = try {
                "bindHomeData"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i("LiveHomeFragment", logMessage ?: "");
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        adapter.setHomePage(data)
    }

    override fun removeRoomsInfo(info: ModuleRoomsItem) {
        adapter.removeRoomsInfo(info)
    }

    override fun refreshRooms(oldInfo: ModuleRoomsItem, newData: NorraRiaHomePage.ModuleRooms) {
        adapter.refreshRooms(oldInfo, newData)
    }

    /**
     * Home data is requested only once the adapter's afterLoaded callback runs, not immediately.
     */
    override fun showRecommendPage() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        adapter.afterLoaded {
            contentLoader.requestHomeData()
        }
    }

    /**
     * Nothing is shown if the fragment has no context; the positive button just dismisses, and the
     * dialog is kept for onDestroyView.
     */
    override fun showMessageDialog(message: String) {
        context?.let {
            val alertDialog = AlertDialog.Builder(it)
                    .setMessage(message)
                    .setPositiveButton(R.string.live_props_receive_known) { di, _ -> di.dismiss() }
                    .create()
            alertDialog.show()
            dialog = alertDialog
        }
    }

    override fun onRefreshingChanged(refreshing: Boolean) {
        setRefreshing(refreshing);
    }

    /**
     * Used by the pre-draw listener in runAfterFirstDraw to stop work once the activity is dying
     * or the fragment is detached.
     */
    override fun isPageDestroyed() = activityDie() || isDetached

    /**
     * The change is posted to the refresh layout's queue, and the view is looked up again inside
     * the runnable; with the null-checked lookups, nothing happens if the view is gone when it
     * runs.
     */
    private fun setRefreshing(refreshing: Boolean) {
        view?.findViewById<TintSwipeRefreshLayout>(R.id.refreshLayout)?.post {
            view?.findViewById<TintSwipeRefreshLayout>(R.id.refreshLayout)?.isRefreshing = refreshing
        }
    }

    override fun onPause() {
        super.onPause()
        // Must be set before notifyEntranceVisibility, which reads isResumedAndVisible; setting it
        // later would leave the banner auto-scrolling while paused.
        paused = true

        exposureTracker.onPause()
        notifyEntranceVisibility()

        // The refresh helper is stopped and the autoplay helper released only if the page was
        // visible; a hidden page was never started by onResume.
        if (userVisible) {
            visibilityTracker.stop()

            if (LiveLog.isLevelEnabled(3)) {
                val logMessage = try {
                    "onPause"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i("LiveHomeFragment", logMessage ?: "");
            }
            exposureTracker.release()
        }
    }

    override fun onResume() {
        super.onResume()
        // Cleared first so notifyEntranceVisibility below can restart banner auto-scroll when the
        // page is also user-visible.
        paused = false

        exposureTracker.onResume()
        notifyEntranceVisibility()

        if (userVisible) {
            visibilityTracker.start { contentLoader.requestHomeData() }

            if (LiveLog.isLevelEnabled(3)) {
                val logMessage = try {
                    "onResume"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i("LiveHomeFragment", logMessage ?: "")
            }
            // After a view rebuild, the first visible resume does not resume the autoplay helper;
            // later resumes do.
            if (!skipNextResume) {
                exposureTracker.resume()
            } else {
                skipNextResume = false
            }
        }
    }

    override fun setUserVisibleCompat(isVisibleToUser: Boolean) {
        super.setUserVisibleCompat(isVisibleToUser)

        if (LiveLog.isLevelEnabled(3)) {
            val logMessage = try {
                "setUserVisibleCompat isVisibleToUser = $isVisibleToUser"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i("LiveHomeFragment", logMessage ?: "")
        }

        // Updated before the autoplay helper is told, so isResumedAndVisible sees the new value;
        // for example, becoming visible while paused yields false, and visible while resumed
        // yields true.
        userVisible = isVisibleToUser

        exposureTracker.setUserVisible(isResumedAndVisible)

        // Becoming visible always requests home data; becoming hidden cancels the visit report and
        // stops the refresh spinner.
        if (isVisibleToUser) {
            contentLoader.requestHomeData()
        } else {
            contentLoader.cancelVisitReport()
            setRefreshing(false)
        }

        // Guarded because this can be called before the view exists, and notifyEntranceVisibility
        // looks up the list through requireView.
        if (view != null) {
            notifyEntranceVisibility()
        }
    }

    /**
     * When the page is not resumed and visible, the callback is dropped and never runs. Otherwise
     * a one-shot pre-draw listener is added: on the first pre-draw it removes itself and runs the
     * callback.
     */
    override fun runAfterFirstDraw(callback: () -> (Unit)) {
        if (isResumedAndVisible) {
            val viewTreeObserver = requireView().findViewById<RecyclerView>(R.id.recyclerView).viewTreeObserver
            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Returning false cancels this drawing pass; the listener stays registered and
                    // the callback is not run.
                    if (isPageDestroyed()) {
                        return false
                    }
                    val viewTreeObserver = view?.findViewById<RecyclerView>(R.id.recyclerView)?.viewTreeObserver

                    viewTreeObserver?.removeOnPreDrawListener(this)
                    callback()

                    return true
                }
            })
        }
    }

    /**
     * True only when the user can see the page and it is not paused; for example, visible but
     * paused gives false.
     */
    private val isResumedAndVisible: Boolean
        get() = userVisible && !paused

    /**
     * Reports userVisible alone, ignoring paused.
     */
    override fun isUserVisible(): Boolean {
        return userVisible
    }

    /**
     * The list is passed so the adapter can update the card at this index in place.
     */
    override fun subscribeCard(index: Int, info: NorraRiaHomePage.Card) {
        adapter.updateActivityCard(requireView().findViewById(R.id.recyclerView), index, info)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registered before inflation and unregistered in onDestroyView, so registration spans the
        // view's lifetime.
        contentLoader.register()

        return inflater.inflate(R.layout.bili_live_fragment_home_v4, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TintSwipeRefreshLayout>(R.id.refreshLayout)
                .setColorSchemeResources(R.color.theme_color_secondary)
        // Pull-to-refresh passes true to requestHomeData, unlike the other reload calls here,
        // which use the no-argument form.
        requireView().findViewById<TintSwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
                    contentLoader.requestHomeData(true)
                }

        // Two spans per row. Square, live-home and attention cards take one span each (half
        // width); every other item takes both, so two consecutive square cards sit side by side
        // while a banner fills the row.
        val manager = GridLayoutManager(context, 2)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val item = adapter.getItem(position)
                return when {
                    item !is SquareCardItem && item !is LiveHomeCardItem && item !is AttentionCardItem -> 2
                    else -> 1
                }
            }

        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(SpacingItemDecoration(view.context))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(ImageScrollListener())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // An empty adapter means first creation, so modules are built; otherwise the adapter
        // survived an earlier view and the list only needs showing.
        if (adapter.itemCount == 0) {
            adapter.buildModules()
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        }

        // The entrance button is set up and shown only on KitKat and later; on older devices it is
        // hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            requireView().findViewById<LiveEntranceButton>(R.id.liveEntrance).let {
                it.setupBehavior(view)
                it.visibility = View.VISIBLE
                it.setOnClickListener { startLiveIfNetworkAvailable() }
            }
        } else {
            requireView().findViewById<LiveEntranceButton>(R.id.liveEntrance).visibility = View.GONE
        }

        // Attached after the adapter and layout manager are set on the list.
        exposureTracker.attach(requireView().findViewById(R.id.recyclerView))
    }

    /**
     * Teardown order: dismiss the dialog, unregister the presenter, release the entrance button,
     * destroy the autoplay helper and arm skipNextResume, then call super and release the image
     * loader.
     */
    override fun onDestroyView() {
        dialog?.dismiss()
        contentLoader.unregister()
        requireView().findViewById<LiveEntranceButton>(R.id.liveEntrance).release()
        if (LiveLog.isLevelEnabled(3)) {
            val logMessage = try {
                "onDestroyView"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i("LiveHomeFragment", logMessage ?: "")
        }

        exposureTracker.destroy()
        skipNextResume = true

        // Release the list's view holders before the view hierarchy is torn down
        requireView().findViewById<RecyclerView>(R.id.recyclerView).releaseChildViewHolders()
        super.onDestroyView()
        ImageLoader.getInstance().release()
    }

    /**
     * Does nothing if no banner holder is currently bound; otherwise the banner auto-scrolls only
     * while the page is resumed and visible.
     */
    private fun notifyEntranceVisibility() {
        adapter.findBannerHolder(requireView().findViewById(R.id.recyclerView))?.let {
            if (isResumedAndVisible) {
                it.startAutoScroll()
            } else {
                it.stopAutoScroll()
            }

        }
    }

    /**
     * Offline shows a long toast; online but logged out opens login; logged in opens the streaming
     * home and reports the live_now_click event.
     */
    private fun startLiveIfNetworkAvailable() {
        val networkMonitor = NetworkMonitor.getInstance()
        if (!networkMonitor.isOnlineNetwork) {
            ToastHelper.showLong(activity, R.string.no_network)
        } else {
            val biliAccount = BiliAccount.get(activity)
            if (!biliAccount.isLoggedIn) {
                LiveRoomRoutes.openLogin(context, -1)
            } else {
                LiveUserRoutes.openStreamingHome(activity)
                EventReporter.report(LiveClickEventTask.Builder().setEventId("live_now_click").build())
            }
        }
    }

    /**
     * Fixed page name used for page tracking; no page params are supplied.
     */
    override fun getPageName(): String {
        return "live.live.0.0.pv"
    }

    override fun getPageParams(): Bundle? {
        return null
    }

    /**
     * Tracking eligibility is delegated to PageTrackUtils.
     */
    override fun isTrackable() = PageTrackUtils.isTrackable(this)

    class LiveHomeRouteHandler : RouteHandler3() {
        override fun buildRoute(params: RouteRequest2): PageRoute {
            // With teenager mode enabled for "live", the route opens LiveHomeTeenagerFragment
            // instead of this fragment.
            val target = when (TeenagerModeManager.getInstance().isTeenagerModeEnabled("live")) {
                true -> LiveHomeTeenagerFragment::class.java
                false -> LiveHomeFragment::class.java
            }
            return PageRoute.PageRouteBuilder()
                    .setPageClass(target)
                    .build()
        }
    }

    /**
     * Pixel sizes come from dp values at construction, except defaultGap, which is a raw 2 px.
     * Example: if dpToPx gives 24, 20 and 4 for 12, 10 and 2 dp, then a standard card pair gets 24
     * px outer margins and a 20 px gap between columns.
     */
    private class SpacingItemDecoration(context: Context) : android.support.v7.widget.RecyclerView.ItemDecoration() {

        private val outterMargin: Int = ScreenUtils.dpToPx(context, 12f)
        private val innerGap: Int = ScreenUtils.dpToPx(context, 10f)
        private val smallGap: Int = ScreenUtils.dpToPx(context, 2f)
        private val defaultGap: Int = 2
        private val paint = Paint().apply { strokeWidth = 1f }

        /**
         * Only ItemViewHolder children get offsets; any other child keeps zero offsets.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: android.support.v7.widget.RecyclerView,
                                    state: android.support.v7.widget.RecyclerView.State) {
            val item = parent.getChildViewHolder(view)
            val holder = item as? ItemViewHolder<*> ?: return
            when (holder) {
                is BannerViewHolder -> outRect.top = smallGap * 6

                is StarShowViewHolder -> {
                    // Using the example sizes, the left half-width card gets left 24-8=16 and
                    // right 10-4=6, so two star-show cards sit 12 px apart; a full-span one gets
                    // only the bottom offset.
                    outRect.bottom = smallGap * 3
                    val params = view.layoutParams
                    if (params is GridLayoutManager.LayoutParams) {
                        if (params.spanSize == 1 && params.spanIndex == 0) {
                            outRect.left = outterMargin - smallGap * 2
                            outRect.right = innerGap / 2 - smallGap
                        } else if (params.spanSize == 1 && params.spanIndex == 1) {
                            outRect.left = innerGap / 2 - smallGap
                            outRect.right = outterMargin - smallGap * 2
                        }
                    }
                }

                is LiveStdCardViewHolder,
                is AttentionViewHolder -> {
                    // The left column gets the outer margin on the left and half the inner gap on
                    // the right, mirrored for the right column, so the two halves add up to
                    // innerGap; integer division truncates odd gaps.
                    outRect.bottom = smallGap * 8
                    val params = view.layoutParams
                    if (params is GridLayoutManager.LayoutParams) {
                        if (params.spanSize == 1 && params.spanIndex == 0) {
                            outRect.left = outterMargin
                            outRect.right = innerGap / 2
                        } else if (params.spanSize == 1 && params.spanIndex == 1) {
                            outRect.left = innerGap / 2
                            outRect.right = outterMargin
                        }
                    }
                }
                else -> outRect.top = defaultGap
            }

        }

        /**
         * Walks the visible children in order and draws a 1 px line along the top edge of each
         * header-like holder, colored from the theme at each draw.
         */
        override fun onDraw(c: Canvas, parent: android.support.v7.widget.RecyclerView,
                            state: android.support.v7.widget.RecyclerView.State) {
            super.onDraw(c, parent, state)

            var skipDivider = false
            val count = parent.childCount
            for (i in 0 until count) {
                val view = parent.getChildAt(i)
                val item = parent.getChildViewHolder(view)
                val holder = item as? ItemViewHolder<*> ?: continue
                when (holder) {
                    is ActivityCardViewHolder -> skipDivider = true
                    is HourRankViewHolder,
                    is ActivityBannerViewHolder,
                    is GuardTipViewHolder,
                    is AttentionHeadViewHolder,
                    is PartitionViewHolder,
                    is RecommendHeadViewHolder -> {
                        if (!skipDivider) {
                            paint.color = ThemeUtils.getThemeColor(view.context, R.color.theme_color_input)
                            c.drawLine(
                                    view.left.toFloat(),
                                    view.top.toFloat(),
                                    view.right.toFloat(),
                                    view.top.toFloat(),
                                    paint)

                        }
                        skipDivider = false

                    }
                    else -> {
                        // do nothing
                    }
                }
            }
        }
    }

    companion object {

        /**
         * JvmOverloads generates Java overloads for the trailing defaults. A null context makes
         * this do nothing; two intent arguments are always fixed (0 and true) rather than taken
         * from callers.
         */
        @JvmStatic
        @JvmOverloads
        fun startLiveRoom(context: Context?, roomId: Long, from: Int, cardType: Int = -1, playurl: String? = null,
                          spmid: String? = null, behavior: String? = null, currentQuality: Int = 0, acceptQuality: List<String>? = null,
                          currentQN: Int = 0, qualityDescription: ArrayList<LivePlayerInfo.QualityDescription>? = null,
                          prefixTag: String? = null, playUrlH265: String? = null, recSource: Int = -1, partitionId: String? = null) {
            context?.let {
                val intent = LiveRoomRoutes.createLiveRoomIntentFull(
                        it,
                        roomId,
                        playurl,
                        from,
                        cardType,
                        0,
                        spmid,
                        behavior,
                        currentQuality,
                        acceptQuality,
                        currentQN,
                        qualityDescription,
                        prefixTag,
                        playUrlH265,
                        recSource,
                        true,
                        partitionId
                )
                it.startActivity(intent)
            }
        }

        /**
         * Card fields map by position: broadcasetType to cardType, dataBehaviorId to spmid,
         * dataSourceId to behavior, clickId to prefixTag and sessionId to partitionId.
         */
        fun startLiveRoomFromCard(context: Context, item: NorraRiaHomePage.Card, from: Int, clickId: String, recSource: Int = -1) {
            startLiveRoom(
                    context,
                    item.roomId,
                    from,
                    item.broadcasetType,
                    item.playUrl,
                    item.dataBehaviorId,
                    item.dataSourceId,
                    item.currentQuality,
                    item.acceptuality,
                    item.mCurrentQN,
                    item.mQualityDescription,
                    clickId,
                    item.playUrlH265,
                    recSource,
                    item.sessionId)
        }
    }
}
