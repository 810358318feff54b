/*
 * Turns the room's tab list into pages for a ViewPager and its tab strip, and keeps the tab bar's
 * look in step with the selected page. Tab info from the basic view model becomes TabItem objects
 * in pages, which is handed to TabPagerAdapter before the strip is repopulated. Selecting a page
 * stores its index in mConcurrentPosition, reports the tab, and calls updateTabBackground. The
 * bar's styling comes from one of two sources. One is the skin pushed by the skin view model, kept
 * in pendingSkin. The other, used when the current page has tabType 22 and the achievement level
 * is above 1, is a guard skin built around a bitmap cached in tabBg; all styling goes through
 * applySkin.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab


import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.GuardTab
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.LiveRoomTabViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.LoveClubTab
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.TabPagerAdapter
import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.player.LiveLog
import app.player.LiveRoomH5TabFragment
import app.ResourceIds
import app.player.ThemeManager
import app.player.ThemeUtils
import com.bilibili.base.BiliContext
import com.bilibili.norraria.arch.setValueIfChanged
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomTabInfo
import com.bilibili.norraria.videoliveplayer.net.beans.skin.NorraRiaSkinItem
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.SelectedEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAchievementLevel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.extra.LiveRoomBasicViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomBaseView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.bindViewFromFactory
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.LiveRoomPropStreamViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.skin.LiveRoomSkinViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.TabPagerAdapter.TabItem
import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.anchor.LiveRoomUpTabFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.interaction.view.LiveRoomInteractionFragmentV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.recommend.HistoryFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.recommend.MoreRecommendTabFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.top.TopTab
import com.bilibili.norraria.videoliveplayer.ui.utils.setBackgroundColorWithFade
import com.bilibili.norraria.videoliveplayer.ui.utils.setBackgroundDrawableWithFade
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveForegroundFrameLayout
import com.bilibili.norraria.videoliveplayer.ui.widget.WrapPagerSlidingTabStrip
import com.bilibili.norraria.videoliveplayer.utils.GuardSkinBitmaps
import com.bilibili.magicasakura.widgets.TintView

internal class LiveRoomTabPageView(activity: LiveRoomActivityV3) : LiveRoomBaseView(activity), LogTagProvider {

    private val mLlRoot: LinearLayout by bindViewFromFactory(ResourceIds.id.ll_root)
    private val mPager: ViewPager by bindViewFromFactory(ResourceIds.id.pager)
    private val mBgTabs: FrameLayout by bindViewFromFactory(ResourceIds.id.bg_tabs)
    private val mTabsPSTS: WrapPagerSlidingTabStrip by bindViewFromFactory(ResourceIds.id.tabs)
    private val mTabsFl: LiveForegroundFrameLayout by bindViewFromFactory(ResourceIds.id.fl_tab)
    private val mTabLineView: TintView by bindViewFromFactory(ResourceIds.id.tabs_line)
    private val mTabSkinLineView: View by bindViewFromFactory(ResourceIds.id.tabs_skin_line)

    /**
     * Ordered list shared with the adapter through setPages; an index here is a pager position,
     * and getTabItem, getTabTitle and mConcurrentPosition all rely on that.
     */
    private val pages = ArrayList<TabItem>()

    private val pagerAdapter = TabPagerAdapter(activity, activity.supportFragmentManager)

    private val tabViewModel = rootViewModel.getViewModel<LiveRoomTabViewModel>()
    private val basicViewModel = rootViewModel.getViewModel<LiveRoomBasicViewModel>()
    private val propStreamViewModel = rootViewModel.getViewModel<LiveRoomPropStreamViewModel>()
    private val skinViewModel = rootViewModel.getViewModel<LiveRoomSkinViewModel>()

    init {
        // The observers are registered before setupPager attaches the adapter, so the first tab
        // list may already be waiting when the pager is wired.
        basicViewModel.roomTabInfos.observe(activity, "LiveRoomTabPageView") {
            updateLiveNRoomTabs(it)
        }
        // A null count is ignored. A real count rebuilds the strip's tab views, and GuardTab reads
        // that count through getGuardNum.
        basicViewModel.guardNum.observe(activity, "LiveRoomTabPageView") {
            it ?: return@observe
            mTabsPSTS.populateTabs()
        }
        basicViewModel.guardAchievement.observe(activity, "LiveRoomTabPageView") {
            it?.let {
                // The cached bitmap was built for the old achievement level. Clearing it makes
                // updateTabBackground fetch a new one.
                tabBg = null
                updateTabBackground()
            }
        }
        // Any non-null value jumps to the first InteractionTab in pages; if there is none, nothing
        // happens.
        tabViewModel.scrollToInteractionData.observe(activity, "LiveRoomTabPageView") {
            if (it != null) {
                selectTabByClass(InteractionTab::class.java)
            }
        }
        skinViewModel.skinLiveValue.observe(activity, "LiveRoomTabPageView") {
            LiveLog.logInfo(getLogTag()) {
                "mPages.size = ${pages.size <= mConcurrentPosition} -- mConcurrentPosition = $mConcurrentPosition"
            }
            // The pushed skin is applied at once unless the current page has tabType 22 and the
            // achievement level is at least 2. For example, at level 3 on that page the guard skin
            // keeps the bar and the new skin waits. Likewise, if pages is still shorter than
            // mConcurrentPosition + 1, the skin is applied straight away.
            if (pages.size <= mConcurrentPosition || pages[mConcurrentPosition].tabType != 22 || rootViewModel.roomData.getAchievementLevel() < 2) {
                applySkin(it, skinViewModel.tabTopBitmap)
            }
            // Always stored, even when not applied, so updateTabBackground can fall back to it
            // once the user leaves the guarded page.
            pendingSkin = it
        }
        setupPager()
    }

    /**
     * The bitmap is owned here, so it is recycled and dropped before the base view tears down.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        tabBg?.recycle()
        tabBg = null
        super.onDestroy(owner)
    }

    /**
     * A null skin restores the theme defaults: a night or day background colour, the secondary
     * indicator, the default text style and the plain divider. A non-null skin uses its parsed
     * colours and a dimming foreground in night mode. The background bitmap is used only if it is
     * present and not recycled; otherwise the previous background stays.
     */
    private fun applySkin(skinInfo: NorraRiaSkinItem?, tabBg: Bitmap?) {
        // A skin equal to the one last applied is skipped entirely, so passing the same skin again
        // does not restart the fade animations.
        if (skinInfo != mCurrentSkinInfo) {
            mCurrentSkinInfo = skinInfo
            if (skinInfo == null) {
                if (ThemeManager.isNightMode()) {
                    mBgTabs.setBackgroundColorWithFade(activity, ThemeUtils.getColor(BiliContext.application(), ResourceIds.color.live_color_tab_night))
                } else {
                    mBgTabs.setBackgroundColorWithFade(activity, ThemeUtils.getColor(BiliContext.application(), ResourceIds.color.theme_color_bg_white))
                }
                mTabsPSTS.setIndicatorColorResource(ResourceIds.color.theme_color_secondary)
                mTabsPSTS.tabTextAppearance = ResourceIds.style.LiveRoomTab
                mTabsPSTS.tabTextColor = null
                mTabsFl.foreground = null
                // Re-tints the strip after its colour and text settings are reset to theme values.
                mTabsPSTS.tint()
                mTabLineView.visibility = View.VISIBLE
                mTabSkinLineView.visibility = View.GONE
            } else {
                mTabLineView.visibility = View.GONE
                mTabSkinLineView.visibility = View.VISIBLE
                mTabSkinLineView.setBackgroundColor(LiveRoomSkinViewModel.parseColor(skinInfo.dividerColor))
                mTabsPSTS.setIndicatorColor(LiveRoomSkinViewModel.parseColor(skinInfo.highlightColor))
                if (tabBg != null && !tabBg.isRecycled) {
                    mBgTabs.setBackgroundDrawableWithFade(activity, BitmapDrawable(tabBg))
                }
                mTabsPSTS.tabTextColor = LiveRoomSkinViewModel.createColorStateList(
                        LiveRoomSkinViewModel.parseColor(skinInfo.minorColor),
                        LiveRoomSkinViewModel.parseColor(skinInfo.highlightColor)
                )
                if (ThemeManager.isNightMode()) {
                    mTabsFl.foreground = ColorDrawable(activity.resources.getColor(ResourceIds.color.black_alpha30))
                }
            }
        }
    }

    /**
     * Last skin passed through applySkin; null means the theme defaults are showing (or nothing
     * has been applied yet).
     */
    private var mCurrentSkinInfo: NorraRiaSkinItem? = null

    /**
     * Only the first matching page is selected; the early return stops the scan there.
     */
    private fun selectTabByClass(clazz: Class<out TabItem>) {
        pages.forEachIndexed { index, item ->
            if (clazz.isInstance(item)) {
                mPager.setCurrentItem(index)
                return
            }
        }
    }

    /**
     * Falls back to 0 until the view model has a count.
     */
    private fun getGuardNum(): Int = basicViewModel.guardNum.value ?: 0

    /**
     * Only entries with status 1 become pages, in list order. An empty or null list switches to
     * the fixed fallback set further down.
     */
    private fun updateLiveNRoomTabs(tabInfoList: List<NorraRiaRoomTabInfo>?) {
        if (!tabInfoList.isNullOrEmpty()) {
            pages.clear()
            var selectedPagePosition = 0
            var customIndex = 0
            for (tabInfo in tabInfoList) {
                if (tabInfo.status != 1) {
                    LiveLog.logDebug(getLogTag()) { "hide tab is ${tabInfo.desc}" }
                } else {
                    if (tabInfo.defaultTab == 1) {
                        // Holds the index within pages. If several tabs are flagged as
                        // default, the last one wins.
                        selectedPagePosition = pages.size
                    }
                    val tabType: TabItem = when (tabInfo.type) {
                        "view-history" -> ViewHistoryTab(tabInfo)
                        "more-live" -> MoreLiveTab(tabInfo)
                        "up-tab" -> AnchorTab(tabInfo)
                        "contribution-rank" -> ContributionTab(tabInfo)
                        "interaction" -> InteractionTab(tabInfo)
                        "guard" -> GuardTab(tabInfo, ::getGuardNum)
                        "love-club" -> LoveClubTab(tabInfo)
                        else -> CustomTab(256 + ++customIndex, tabInfo.desc, tabInfo.url)
                    }
                    pages.add(tabType)
                }
            }
            // If every entry was hidden, pages ends up empty and neither the adapter nor the strip
            // is given the new list.
            if (!pages.isNullOrEmpty()) {
                pagerAdapter.setPages(pages)
                mTabsPSTS.populateTabs()
                // Position 0 is where the pager already sits, so only a report is needed. A later
                // default is selected after the pager has laid out the new pages, with no
                // animation, and reporting is then left to onPageSelected.
                if (selectedPagePosition > 0) {
                    LiveLog.logDebug(getLogTag()) { "selectedPagePosition is $selectedPagePosition" }
                    mPager.post {
                        val tab = getTabItem(selectedPagePosition)
                        if (tab is InteractionTab) {
                            // When the first page shown is the interaction tab, the strip's
                            // temporary animator is turned off before the jump.
                            mTabsPSTS.disableTempAnimator()
                        }
                        mPager.setCurrentItem(selectedPagePosition, false)
                    }
                } else {
                    reportTabSelected(0)
                }
            }
        } else {
            // This fallback replaces whatever pages held before.
            LiveLog.logDebug(getLogTag()) { "tabInfoList is empty" }
            // Four fixed tabs with no info, so each title comes from its string resource.
            pages.clear()
            pages.add(InteractionTab(null))
            pages.add(ContributionTab(null))
            pages.add(GuardTab(null, ::getGuardNum))
            pages.add(ViewHistoryTab(null))
            pagerAdapter.setPages(pages)
            mTabsPSTS.populateTabs()
            reportTabSelected(0)
        }
    }

    private var pendingSkin: NorraRiaSkinItem? = null

    private fun setupPager() {
        // Only onPageSelected does any work; scroll callbacks are ignored.
        mTabsPSTS.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageSelected(position: Int) {
                val item = getTabItem(position)
                if (item != null) {
                    // No show report is sent for contribution, more-live or anchor pages. The
                    // selection event and the interaction flag are still posted for every page.
                    if (item !is ContributionTab && item !is MoreLiveTab && item !is AnchorTab) {
                        reportTabSelected(position)
                    }
                    rootViewModel.postEvent(SelectedEvent(item is InteractionTab))
                    propStreamViewModel.selectedInteractionPage.setValueIfChanged(item is InteractionTab)
                    // Must be stored before updateTabBackground, which reads it to decide whether
                    // the guard skin applies.
                    mConcurrentPosition = position
                    updateTabBackground()
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
        })
        // The adapter is set before setViewPager so the strip can read the page titles from it.
        mPager.adapter = pagerAdapter
        mTabsPSTS.wrapWidthExpand = true
        mTabsPSTS.setViewPager(mPager)
    }

    /**
     * Owned by this view. It is recycled on destroy and dropped whenever the guard achievement changes.
     */
    private var tabBg: Bitmap? = null

    /**
     * Index of the selected page, starting at 0. It is read by the skin observer and by
     * updateTabBackground.
     */
    private var mConcurrentPosition = 0

    /**
     * Chooses the bar's look. On a page with tabType 22 and achievement level above 1, a live
     * cached bitmap is reused through applyDefaultSkin; otherwise a new bitmap is requested. On
     * any other page the pending skin is restored.
     */
    private fun updateTabBackground() {
        val achievementLevel = rootViewModel.roomData.getAchievementLevel()
        if (achievementLevel > 1 && pages.getOrNull(mConcurrentPosition)?.tabType == 22) {
            if (tabBg != null && tabBg?.isRecycled != true) {
                applyDefaultSkin()
            } else {
                // The bitmap is sized from the root layout's measured width and height, which are
                // 0 if it has not been measured yet. A null result falls back to the pending skin.
                GuardSkinBitmaps.getTabBitmapObservable(achievementLevel, mLlRoot.measuredWidth, mLlRoot.measuredHeight).subscribe({
                    tabBg = it
                    if (tabBg == null) {
                        applySkin(pendingSkin, skinViewModel.tabTopBitmap)
                    } else {
                        applyDefaultSkin()
                    }
                }) { t -> LiveLog.logError(getLogTag()) { "getTabBg -> ${t.message}" } }
            }
        } else {
            applySkin(pendingSkin, skinViewModel.tabTopBitmap)
        }
    }

    private fun applyDefaultSkin() {
        // A fresh item each call. Colours that GuardSkinBitmaps returns as null keep the item's
        // own defaults.
        val liveRoomSkinItem = NorraRiaSkinItem()
        val achievementLevel = rootViewModel.roomData.getAchievementLevel()
        GuardSkinBitmaps.getHighlightColor(achievementLevel)?.let {
            liveRoomSkinItem.highlightColor = it
        }
        GuardSkinBitmaps.getMinorColor(achievementLevel)?.let {
            liveRoomSkinItem.minorColor = it
        }
        // 直接覆盖成透明色
        liveRoomSkinItem.dividerColor = "#00000000"
        applySkin(liveRoomSkinItem, tabBg)
    }

    /**
     * Reports the page's title, which is empty for an out-of-range position or a finishing
     * activity.
     */
    private fun reportTabSelected(position: Int) {
        tabViewModel.reportTabBarShow(getTabTitle(position))
    }

    private fun getTabItem(position: Int) = pages.getOrNull(position)

    private fun getTabTitle(position: Int): String {
        return if (position < 0 || pages.size <= position || activity.isFinishing) {
            ""
        } else {
            // Pages with tabType 22 are always reported under the fleet string, not their own
            // title.
            if (pages[position].tabType == 22) {
                activity.getString(ResourceIds.string.fleet)
            } else {
                pages[position].getTitle(activity).toString()
            }
        }
    }

    /**
     * Each built-in tab has a fixed tabType and shows the server's desc when it is non-empty. If
     * there is no info or desc is empty, it uses a string resource.
     */
    private class ViewHistoryTab(private val tabInfo: NorraRiaRoomTabInfo?) : TabItem {
        override val tabType: Int = 25

        override fun createFragment(): HistoryFragment = HistoryFragment()
        override fun getTitle(context: Context): String = tabInfo?.desc?.takeIf { it.isNotEmpty() } ?: context.getString(ResourceIds.string.more_tab_history)
    }

    private class MoreLiveTab(private val tabInfo: NorraRiaRoomTabInfo?) : TabItem {
        override val tabType: Int = 32

        override fun createFragment(): MoreRecommendTabFragment = MoreRecommendTabFragment.newInstance(tabInfo)

        override fun getTitle(context: Context): String = tabInfo?.desc?.takeIf { it.isNotEmpty() } ?: context.getString(ResourceIds.string.more_tab_live)
    }

    private class AnchorTab(private val tabInfo: NorraRiaRoomTabInfo?) : TabItem {
        override val tabType: Int = 34

        override fun createFragment(): LiveRoomUpTabFragment = LiveRoomUpTabFragment.newInstance(tabInfo)

        override fun getTitle(context: Context): String = tabInfo?.desc?.takeIf { it.isNotEmpty() } ?: context.getString(ResourceIds.string.anchor)
    }

    private class ContributionTab(private val tabInfo: NorraRiaRoomTabInfo?) : TabItem {
        override val tabType: Int = 23

        override fun createFragment(): TopTab = TopTab.newInstance(tabInfo)

        override fun getTitle(context: Context): String = tabInfo?.desc?.takeIf { it.isNotEmpty() } ?: context.getString(ResourceIds.string.live_contribution)
    }

    private class InteractionTab(private val tabInfo: NorraRiaRoomTabInfo?) : TabItem {
        override val tabType: Int = 17

        override fun createFragment(): LiveRoomInteractionFragmentV3 = LiveRoomInteractionFragmentV3()

        override fun getTitle(context: Context): String = tabInfo?.desc?.takeIf { it.isNotEmpty() } ?: context.getString(ResourceIds.string.interaction)
    }

    /**
     * The id doubles as tabType and is passed to the web fragment along with the url and title.
     */
    private class CustomTab(private val id: Int, private val title: String, private val url: String) : TabItem {
        override val tabType: Int = id

        override fun createFragment(): LiveRoomH5TabFragment {
            return LiveRoomH5TabFragment.newInstance(url, title, id)
        }

        override fun getTitle(context: Context): String = title

    }

    /**
     * The same string is used as the observer key in init.
     */
    override fun getLogTag(): String = "LiveRoomTabPageView"
}
