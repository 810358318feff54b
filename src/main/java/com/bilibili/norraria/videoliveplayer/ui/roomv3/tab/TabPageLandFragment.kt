/*
 * Shows the live room's rank tabs (gold, gift, fans, activity, guard, love club) as a dialog that
 * sits on the right as a side panel when the screen mode counts as landscape, and at the bottom
 * otherwise. onCreateDialog reads the arguments and view models and fixes the window style;
 * onViewCreated then observes the room's tab list, and each emission goes through setupTabs, which
 * rebuilds the pager adapter and listener. Selecting a page reports it and calls updateTabBg,
 * which may load a skin bitmap asynchronously and apply it through applyTabSkin. The dialog closes
 * itself on a configuration change, when live status becomes 0, or on an EmptyMarker event, and
 * onDestroyView releases the subscriptions and the cached bitmap.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab


import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.GuardTab
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.LiveRoomTabViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.LoveClubTab
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.TabPagerAdapter
import android.app.Dialog
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout

import app.player.LiveLog
import app.R

import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomTabInfo
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.EmptyMarker
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.extra.LiveRoomBasicViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAchievementLevel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.skin.LiveRoomSkinViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.top.ActivityRankFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.top.FansRankFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.top.GoldRankFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.top.LiveGiftRankFragment
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.widget.WrapPagerSlidingTabStrip
import app.player.ScreenUtils
import com.bilibili.norraria.videoliveplayer.utils.GuardSkinBitmaps

import rx.Subscription
import rx.functions.Action1

import tv.danmaku.android.log.BLog
import com.bilibili.norraria.videoliveplayer.ui.requireView

class TabPageLandFragment : LiveRoomDialogFragment(), LogTagProvider {
    /**
     * Replaced on every setupTabs call, so it always holds the pages of the latest tab list.
     */
    private var tabAdapter: TabPagerAdapter? = null
    /**
     * Cached skin bitmap owned by this fragment; it is recycled and cleared when the guard
     * achievement changes and in onDestroyView, so updateTabBg must check isRecycled before reuse.
     */
    private var tabBgBitmap: Bitmap? = null
    /**
     * Taken from the KEY_SELECT_GUARD argument; when true, setupTabs opens the first GuardTab
     * instead of the default page.
     */
    private var selectGuard = false
    /**
     * Computed once in onCreateDialog and used for the animation, tab padding and window layout,
     * which is why a configuration change dismisses the dialog rather than relaying it out.
     */
    private var isSidePanel = false
    /**
     * Last page passed to onPageSelected; updateTabBg reads its page type to decide whether to
     * show the skin.
     */
    private var currentPosition: Int = 0
    private var emptyMarkerSubscription: Subscription? = null
    private var tabBgSubscription: Subscription? = null
    /**
     * Kept so a rebuilt adapter can remove the previous listener before adding a new one.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    private lateinit var mTabViewModel: LiveRoomTabViewModel
    private lateinit var mBasicViewModel: LiveRoomBasicViewModel

    override fun getLogTag(): String {
        return "LiveRoomTabPageLandFragment"
    }

    /**
     * Size, gravity and animation all depend on isSidePanel, fixed at creation, so the dialog is
     * closed instead of adapted to the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        arguments?.let {
            selectGuard = it.getBoolean("KEY_SELECT_GUARD", false)
        }

        // Both view models come from the shared root view model; they must be set here because
        // later callbacks use them as lateinit fields.
        mTabViewModel = rootViewModel.getViewModel()
        mBasicViewModel = rootViewModel.getViewModel()
        isSidePanel = LiveEventReporter.isLandscape(getScreenMode(rootViewModel))

        // The !! throws if the fragment is not attached to an activity when the dialog is built.
        val dialog = LandDialog(activity!!, theme)
        dialog.window?.let { window ->
            window.attributes.windowAnimations = if (isSidePanel) R.style.Live_Animation_SidePannel else R.style.Live_Animation_PopPannel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Full screen flag is set only from KITKAT upward.
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.bili_app_fragment_dialog_live_rank_v3, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Touches outside the panel close it.
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.let { window ->
            window.requestFeature(Window.FEATURE_NO_TITLE)
            window.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.black_alpha84)))
            // If the decor view holds a status bar view with that id, it is removed so it does not
            // draw over the dialog.
            val root = window.decorView as ViewGroup
            val statusBar = root.findViewById<View>(R.id.bili_status_bar_view)
            statusBar?.let {
                if (LiveLog.isLevelEnabled(3)) {
                    BLog.i("gift_panel", "18")
                }
                root.removeView(statusBar)
            }
        }

        // Tab padding is 12dp in the side panel and 26dp in the bottom panel.
        context?.let {
            view.findViewById<WrapPagerSlidingTabStrip>(R.id.tabs)
                .tabPaddingLeftRight = LiveEventReporter.dipToPx(it, if (isSidePanel) 12f else 26f)
        }

        // Each emission of the tab list rebuilds the whole adapter through setupTabs, including
        // the null case that shows default pages.
        rootViewModel.getViewModel<LiveRoomBasicViewModel>()
            .roomTabInfos
            .observe(this@TabPageLandFragment,
                "LiveRoomTabPageLandFragment",
                Observer {
                    setupTabs(it as List<NorraRiaRoomTabInfo>?)
                }
            )
        // Only a non-null status of exactly 0 closes the dialog; other values and null leave it
        // open.
        rootViewModel.roomData.liveStatus.observe(this@TabPageLandFragment,
            "LiveRoomTabPageLandFragment",
            Observer {
                val liveStatus = it
                if (liveStatus != null) {
                    if (liveStatus == 0) {
                        dismissAllowingStateLoss()
                    }
                }
            }
        )

        // A non-null guard count repopulates the strip so tab titles are rebuilt; GuardTab reads
        // the count through getGuardNum.
        mBasicViewModel.guardNum
            .observe(this@TabPageLandFragment,
                "LiveRoomTabPageLandFragment",
                Observer {
                    val guardNum = it
                    if (guardNum != null) {
                        view.findViewById<WrapPagerSlidingTabStrip>(R.id.tabs).populateTabs()
                    }
                }
            )

        // On a new achievement the cached bitmap is dropped and recycled first, so updateTabBg
        // fetches a bitmap for the new level instead of reusing the old one.
        mBasicViewModel.guardAchievement
            .observe(this@TabPageLandFragment,
                "LiveRoomTabPageLandFragment",
                Observer {
                    val achievement = it
                    if (achievement != null) {
                        view.findViewById<FrameLayout>(R.id.fl_tabs_bg).background = null
                        tabBgBitmap?.recycle()
                        tabBgBitmap = null
                        updateTabBg()
                    }
                }
            )

        // Any EmptyMarker on the room's main subject closes the dialog; errors only go to
        // ErrorLogger. The subscription is released in onDestroyView.
        emptyMarkerSubscription = rootViewModel.roomData.mainRxData.subject
            .filter { EmptyMarker::class.java.isInstance(it) }
            .cast(EmptyMarker::class.java)
            .subscribe(Action1 {
                dismissAllowingStateLoss()
            }, ErrorLogger)
    }

    override fun onDestroyView() {
        // Unsubscribing before the bitmap is recycled keeps a pending load from setting a bitmap
        // after teardown.
        emptyMarkerSubscription?.unsubscribe()
        tabBgSubscription?.unsubscribe()
        tabBgBitmap?.recycle()
        tabBgBitmap = null
        super.onDestroyView()
    }

    private fun getGuardNum(): Int {
        // Returns 0 while the guard count is still unknown.
        return mBasicViewModel.guardNum.value ?: 0
    }

    /**
     * Error handler for the EmptyMarker stream; it logs the message only when log level 1 is
     * enabled and does nothing else.
     */
    private object ErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable?) {
            if (LiveLog.isLevelEnabled(1)) {
                val msg = "handle ${EmptyMarker::class.java.simpleName} onerror:${t?.message}"
                BLog.e("mainRxData", msg)
            }
        }
    }

    /**
     * Builds a fresh adapter from the tab list and picks the start page. A null list gives four
     * default pages in the order gold, gift, fans, guard, starting at 0. Otherwise tabs whose
     * status is not 1 are logged and skipped, each visible contribution-rank tab expands into its
     * sub tabs, and guard and love-club tabs add one page each; other types add nothing.
     */
    private fun setupTabs(tabInfoList: List<NorraRiaRoomTabInfo>?) {
        context?.let {
            tabAdapter = TabPagerAdapter(it, childFragmentManager)

            var index = 0
            if (tabInfoList == null) {
                tabAdapter?.addPage(GoldRankTab(null))
                tabAdapter?.addPage(GiftRankTab(null))
                tabAdapter?.addPage(FansRankTab(null))
                tabAdapter?.addPage(GuardTab(null, this::getGuardNum))
                val msg = "show default pages"
                if (LiveLog.isForceLog()) {
                    BLog.d(getLogTag(), msg)
                } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                    BLog.i(getLogTag(), msg)
                }
            } else {
                for (i in tabInfoList) {
                    if (i.status != 1) {
                        val msg = "hide tab is ${i.desc}"
                        if (LiveLog.isForceLog()) {
                            BLog.d(getLogTag(), msg)
                        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                            BLog.i(getLogTag(), msg)
                        }
                        continue
                    }
                    when (i.type) {
                        "contribution-rank" -> {
                            // The start index comes from the sub tab matching defaultSubTabType; a
                            // later contribution-rank tab replaces it, and it falls back to 0 when
                            // no sub tab matches.
                            index = addSubTabs(i)
                        }
                        "guard" -> {
                            tabAdapter?.addPage(GuardTab(i, this::getGuardNum))
                        }
                        "love-club" -> {
                            tabAdapter?.addPage(LoveClubTab(i))
                        }
                    }
                }
            }

            if (selectGuard) {
                // Overrides the start page only when a GuardTab exists, e.g. with pages [gold,
                // gift, fans, guard] and selectGuard set, the pager opens at index 3.
                val guardIdx = findTabIndex(GuardTab::class.java)
                if (guardIdx >= 0) {
                    index = guardIdx
                }
            }

            // The adapter is set on the pager before the strip is bound to it, then the strip is
            // populated from the new pages.
            requireView().findViewById<ViewPager>(R.id.pager).adapter = tabAdapter
            requireView().findViewById<WrapPagerSlidingTabStrip>(R.id.tabs).setViewPager(requireView().findViewById<ViewPager>(R.id.pager))
            requireView().findViewById<WrapPagerSlidingTabStrip>(R.id.tabs).populateTabs()
            tabAdapter?.notifyDataSetChanged()

            // Without this removal, every rebuild of the tabs would leave one more listener on the
            // pager, and each page change would be reported several times.
            pageChangeListener?.let { requireView().findViewById<ViewPager>(R.id.pager).removeOnPageChangeListener(it) }
            val listener = object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // Reports a tab show for every page except GiftRankTab, then records the position
                // and refreshes the background.
                override fun onPageSelected(position: Int) {
                    if (getTabAt(position) !is GiftRankTab) {
                        openTab(position)
                    }
                    currentPosition = position
                    updateTabBg()
                }
            }
            pageChangeListener = listener
            requireView().findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(listener)

            // Selecting the page already shown fires no page change, so the first page is handed
            // to the listener here: it reports the tab and sets its background
            if (index <= 0) {
                listener.onPageSelected(0)
            }
            requireView().findViewById<ViewPager>(R.id.pager).currentItem = index
        }
    }

    private fun updateTabBg() {
        // The skin is shown only when the achievement level is above 1 and the current page has
        // type 22; any other case restores a transparent background, default text colors and the
        // theme indicator color.
        val guard = getAchievementLevel(rootViewModel.roomData)

        val needChangeTabBg = guard > 1 &&
                tabAdapter?.getPageType(currentPosition) == 22

        if (!needChangeTabBg) {
            requireView().findViewById<FrameLayout>(R.id.fl_tabs_bg).setBackgroundColor(Color.TRANSPARENT)
            requireView().findViewById<WrapPagerSlidingTabStrip>(R.id.tabs).tabTextColor = null
            requireView().findViewById<WrapPagerSlidingTabStrip>(R.id.tabs).setIndicatorColorResource(R.color.theme_color_secondary)
            return
        }

        // A cached bitmap that is not recycled is reused directly without a new load.
        if (tabBgBitmap != null && !tabBgBitmap!!.isRecycled) {
            applyTabSkin()
            return
        }

        // Posting to the root layout defers the load until it has been measured, so the bitmap
        // request gets the real width and height.
        requireView().findViewById<LinearLayout>(R.id.ll_root)
            .post {
                // The posted block can run after the view is destroyed; returning here keeps
                // requireView from throwing.
                if (view == null) return@post
                val viewWidth = requireView().findViewById<LinearLayout>(R.id.ll_root).measuredWidth
                val viewHeight = requireView().findViewById<LinearLayout>(R.id.ll_root).measuredHeight
                // Any earlier load is cancelled so that only the most recent request sets
                // tabBgBitmap.
                tabBgSubscription?.unsubscribe()
                tabBgSubscription = GuardSkinBitmaps.getTabBitmapObservable(guard, viewWidth, viewHeight)
                    .subscribe({
                        tabBgBitmap = it

                        // A null result falls back to the same default look as when no skin is
                        // needed.
                        if (tabBgBitmap == null) {
                            requireView().findViewById<FrameLayout>(R.id.fl_tabs_bg).setBackgroundColor(Color.TRANSPARENT)
                            requireView().findViewById<WrapPagerSlidingTabStrip>(R.id.tabs).tabTextColor = null
                            requireView().findViewById<WrapPagerSlidingTabStrip>(R.id.tabs).setIndicatorColorResource(R.color.theme_color_secondary)
                            return@subscribe
                        }

                        applyTabSkin()
                    }, {
                        // A failed load is only logged, leaving the current background as it is.
                        if (LiveLog.isLevelEnabled(1)) {
                            val msg = "getTabBg -> ${it.message}"
                            BLog.e(getLogTag(), msg)
                        }
                    })
            }
    }

    /**
     * Draws tabBgBitmap behind the tabs at alpha 214 (255 × 0.84 = 214.2, truncated) and colors
     * the tabs for the current achievement level. The indicator takes the highlight color, and the
     * text color state list is built from the minor color and the highlight color; a missing color
     * string is passed on as an empty string.
     */
    private fun applyTabSkin() {
        val drawable = BitmapDrawable(tabBgBitmap)
        drawable.alpha = (255 * 0.84f).toInt()
        requireView().findViewById<FrameLayout>(R.id.fl_tabs_bg).background = drawable

        val color = LiveRoomSkinViewModel.parseColor(GuardSkinBitmaps.getHighlightColor(getAchievementLevel(rootViewModel.roomData))
            ?: "")
        val tabTextColor = LiveRoomSkinViewModel.parseColor(GuardSkinBitmaps.getMinorColor(getAchievementLevel(rootViewModel.roomData))
            ?: "")
        requireView().findViewById<WrapPagerSlidingTabStrip>(R.id.tabs).tabTextColor = LiveRoomSkinViewModel.createColorStateList(tabTextColor, color)
        requireView().findViewById<WrapPagerSlidingTabStrip>(R.id.tabs).setIndicatorColor(color)
    }

    /**
     * Returns null for any index outside the adapter, e.g. count 3 and index 3 gives null, so
     * onPageSelected never reads past the pages.
     */
    private fun getTabAt(index: Int): TabPagerAdapter.TabItem? {
        val count = tabAdapter?.count ?: 0
        if (index < 0 || count <= index) {
            return null
        }
        return tabAdapter?.getPage(index)
    }

    private fun openTab(position: Int) {
        mTabViewModel.reportTabBarShow(getPageTitle(position))
    }

    /**
     * Returns an empty title when the position is out of range or the fragment is detached, since
     * getString needs an attached fragment. Pages of type 22 use the fleet string; others use the
     * adapter title.
     */
    private fun getPageTitle(position: Int): String {
        val count = tabAdapter?.count ?: 0
        if (position < 0 || count <= position || isDetached) {
            return ""
        }
        return if (tabAdapter?.getPageType(position) == 22) getString(R.string.fleet) else "${tabAdapter?.getPageTitle(position)}"
    }

    /**
     * Matches the exact runtime class only, so a subclass of cls is not found; returns the first
     * match or -1.
     */
    private fun findTabIndex(cls: Class<out TabPagerAdapter.TabItem>): Int {
        val count = tabAdapter?.count ?: 0
        for (i in 0 until count) {
            if (tabAdapter?.getPage(i)?.javaClass == cls) {
                return i
            }
        }
        return -1
    }

    /**
     * Adds one page per visible sub tab of a contribution-rank tab and returns the adapter index
     * of its default sub tab. The index counts every page already in the adapter, including
     * earlier top-level tabs, so it can be handed straight to the pager.
     */
    private fun addSubTabs(tab: NorraRiaRoomTabInfo): Int {
        var index = 0

        tab.subTabs?.forEach { subTab ->
            if (subTab.status == 1) {
                if (subTab.type == tab.defaultSubTabType) {
                    // The adapter page index, counting only pages already added, e.g.
                    // [hidden, gold, gift] with default gift and no earlier pages gives 1.
                    index = tabAdapter?.count ?: 0
                }
                // Visible sub tabs of any other type add no page; if such a type is the default,
                // the returned index points at whatever page is added next.
                when (subTab.type) {
                    "gold-rank" -> {
                        tabAdapter?.addPage(GoldRankTab(subTab))
                    }
                    "gift-rank" -> {
                        tabAdapter?.addPage(GiftRankTab(subTab))
                    }
                    "fans-rank" -> {
                        tabAdapter?.addPage(FansRankTab(subTab))
                    }
                    "event-rank" -> {
                        tabAdapter?.addPage(ActivityRankTab(subTab))
                    }
                }
            }
        }

        return index
    }

    override fun onStart() {
        super.onStart()
        dialog.window?.let { window ->
            val verticalHeight = ScreenUtils.dpToPx(context!!, 340f)
            window.setDimAmount(0.0f)
            window.setLayout(if (isSidePanel) verticalHeight else WindowManager.LayoutParams.MATCH_PARENT,
                if (isSidePanel) WindowManager.LayoutParams.MATCH_PARENT else verticalHeight)
            window.setGravity(if (isSidePanel) Gravity.END else Gravity.BOTTOM)
        }
    }

    /**
     * Page for the fans rank; its title is the sub tab desc, or the fans list string when desc is
     * null or empty, which also covers the default page made with a null tabInfo.
     */
    private class FansRankTab(private val tabInfo: NorraRiaRoomTabInfo.LiveSubTabInfo?) : TabPagerAdapter.TabItem {
        override fun getTitle(context: Context): String {
            if (tabInfo?.desc.isNullOrEmpty()) {
                return context.getString(R.string.fans_list)
            }

            return tabInfo!!.desc
        }

        /**
         * The sub tab info, which may be null, is passed to the fragment as is.
         */
        override fun createFragment(): FansRankFragment {
            return FansRankFragment.newInstance(tabInfo)
        }

        override val tabType: Int get() {
            return 19
        }
    }

    /**
     * Page for the gift rank; onPageSelected skips the tab-show report for this type, and its
     * title falls back to the gift tab string.
     */
    private class GiftRankTab(private val tabInfo: NorraRiaRoomTabInfo.LiveSubTabInfo?) : TabPagerAdapter.TabItem {
        override fun getTitle(context: Context): String {
            if (tabInfo?.desc.isNullOrEmpty()) {
                return context.getString(R.string.live_gift_tab)
            }

            return tabInfo!!.desc
        }

        override fun createFragment(): LiveGiftRankFragment {
            return LiveGiftRankFragment.newInstance(tabInfo)
        }

        override val tabType: Int get() {
            return 38
        }
    }

    /**
     * Page for the gold rank, with the same desc-or-resource title rule and a null tabInfo on the
     * default page.
     */
    private class GoldRankTab(private val tabInfo: NorraRiaRoomTabInfo.LiveSubTabInfo?) : TabPagerAdapter.TabItem {
        override fun getTitle(context: Context): String {
            if (tabInfo?.desc.isNullOrEmpty()) {
                return context.getString(R.string.live_gift_gold)
            }
            return tabInfo!!.desc
        }

        override fun createFragment(): GoldRankFragment {
            return GoldRankFragment.newInstance(tabInfo)
        }

        override val tabType: Int get() {
            return 39
        }
    }

    /**
     * Page for the event rank; it is only created from an "event-rank" sub tab, never among the
     * default pages.
     */
    private class ActivityRankTab(private val tabInfo: NorraRiaRoomTabInfo.LiveSubTabInfo?) : TabPagerAdapter.TabItem {
        override fun getTitle(context: Context): String {
            if (tabInfo?.desc.isNullOrEmpty()) {
                return context.getString(R.string.live_activity_rank)
            }
            return tabInfo!!.desc
        }

        override fun createFragment(): ActivityRankFragment {
            return ActivityRankFragment.newInstance(tabInfo)
        }

        override val tabType: Int get() {
            return 16
        }
    }

    /**
     * Back press dismisses through the fragment, so the fragment manager removes the fragment
     * along with its dialog.
     */
    private inner class LandDialog(context: Context, theme: Int) : Dialog(context, theme) {
        override fun onBackPressed() {
            this@TabPageLandFragment.dismiss()
        }
    }

    companion object {
        /**
         * The flag stored here is the one onCreateDialog reads into selectGuard.
         */
        private fun createInstance(selectGuard: Boolean): TabPageLandFragment {
            val page = TabPageLandFragment()
            val bundle = Bundle()
            bundle.putBoolean("KEY_SELECT_GUARD", selectGuard)
            page.arguments = bundle
            return page
        }

        /**
         * Adds a new dialog only when no fragment with this tag is already added; otherwise the
         * call is logged at level 3 and ignored. commitAllowingStateLoss lets the call proceed
         * even after the activity has saved its state.
         */
        fun show(activity: FragmentActivity, selectGuard: Boolean = false) {
            val fragmentManager = activity.supportFragmentManager
            val fragment = fragmentManager.findFragmentByTag("LiveRoomTabPageLandFragment")
            if (!(fragment != null && fragment.isAdded)) {
                fragmentManager.beginTransaction()
                    .add(createInstance(selectGuard), "LiveRoomTabPageLandFragment")
                    .commitAllowingStateLoss()
            } else if (LiveLog.isLevelEnabled(3)) {
                BLog.i("SHOW_FRAGMENT", "showFragmentSafely failed for (fragment != null && fragment.isAdded)")
            }
        }
    }
}
