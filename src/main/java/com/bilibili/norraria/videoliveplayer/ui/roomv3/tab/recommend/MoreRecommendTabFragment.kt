/*
 * Shows the sub-tabs of one room tab as pages of a ViewPager under a slide tab indicator, and
 * reports each shown sub-tab to the tab view model. newInstance puts the tab info into the
 * arguments. onViewCreated first resolves the LiveRoomTabViewModel, then reads that tab info and
 * builds the pager. Both the visibility callback and page selection then go through
 * reportTabShown, which needs mTabViewModel and pagerAdapter. If there are no arguments, no
 * adapter is ever built, and every report is skipped because the tab count is 0.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.recommend


import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.recommend.RelativeRecommendTab
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.ItemPagerAdapter2
import app.player.ResourceIds6
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomTabInfo
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.LiveRoomTabViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.reportTabBarShow
import com.bilibili.bililive.videoliveplayer.ui.widget.LiveSlideTabIndicator
import com.bilibili.norraria.videoliveplayer.ui.requireView

class MoreRecommendTabFragment : LiveRoomFragment() {

    /**
     * Assigned in onViewCreated; reportTabShown reads it, so reports must not happen before the
     * view is created.
     */
    private lateinit var mTabViewModel: LiveRoomTabViewModel
    private var tabInfo: NorraRiaRoomTabInfo? = null

    private var pagerAdapter: ItemPagerAdapter2? = null

    companion object {

        private const val KEY_TAB_INFO = "KEY_TAB_INFO"

        /**
         * The tab may be null; setupViewPager then builds an empty pager.
         */
        fun newInstance(tab: NorraRiaRoomTabInfo?): MoreRecommendTabFragment {
            return MoreRecommendTabFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_TAB_INFO, tab)
                }
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(ResourceIds6.Layout2.bili_live_fragment_live_more_recommend_tab_v3, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val roomVm = rootViewModel.viewModelMap.get(LiveRoomTabViewModel::class.java)
        // The view model must already be registered in the root view model map; otherwise creating
        // the view fails.
        if (roomVm !is LiveRoomTabViewModel) throw IllegalStateException(LiveRoomTabViewModel::class.java.name + " was not injected !")

        mTabViewModel = roomVm

        arguments?.let {
            this.tabInfo = it.getParcelable(KEY_TAB_INFO)

            setupViewPager()
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            reportTabShown(requireView().findViewById<ViewPager>(ResourceIds6.Id.pager).currentItem)
        }
    }


    private fun setupViewPager() {
        pagerAdapter = ItemPagerAdapter2(context, childFragmentManager)

        val tabInfo = this.tabInfo
        val subTabs = tabInfo?.subTabs
        var defaultIndex = 0
        // Only sub-tabs with display status become pages, and only the two known types add one.
        // For example, sub-tabs [history shown, relative hidden, relative shown] with default type
        // relative give pages [history, relative] and defaultIndex 1.
        if (tabInfo != null && subTabs != null) {
            var i = 0
            var len = subTabs.size
            while (i < len) {
                val sub = subTabs[i]
                if (sub.status == NorraRiaRoomTabInfo.TAB_STATUS_DISPLAY) {
                    val pageIndex = pagerAdapter?.count ?: 0
                    when (sub.type) {
                        NorraRiaRoomTabInfo.TAB_MORE_RELATIVE_RECOMMEND -> pagerAdapter?.addItem(RelativeRecommendTab(sub.desc))
                        NorraRiaRoomTabInfo.TAB_MORE_HISTORY -> pagerAdapter?.addItem(HistoryTab(sub.desc))
                    }
                    // The count check makes sure the default index points only at a page that was
                    // actually added; a matching sub-tab of an unknown type is ignored.
                    if (sub.type == tabInfo.defaultSubTabType && (pagerAdapter?.count ?: 0) > pageIndex) {
                        defaultIndex = pageIndex
                    }
                }
                i++
            }
        }

        val pager = requireView().findViewById<ViewPager>(ResourceIds6.Id.pager)
        pager.adapter = this.pagerAdapter

        pagerAdapter?.notifyDataSetChanged()

        val tabIndicator = requireView().findViewById<LiveSlideTabIndicator>(ResourceIds6.Id.slide_tab_indicator)
        tabIndicator.setViewPager(pager)

        tabIndicator.updateTabs()

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Skips reporting while the fragment is detached, since reportTabShown resolves a
                // string resource.
                if (isAttached) {
                    reportTabShown(position)
                }
            }

        })

        // Set after the listener is attached, so moving to a non-zero default page reaches
        // onPageSelected and is reported.
        pager.currentItem = defaultIndex
    }


    private fun reportTabShown(index: Int) {
        val tabCount = pagerAdapter?.count ?: 0
        // Out-of-range indexes, including any index when the adapter is missing, are not reported.
        if (index >= 0 && tabCount > index) {
            // The parent label falls back to the more_tab_live string when the tab has no desc.
            val parentTab = tabInfo?.desc ?: getString(ResourceIds6.LiveStringIds.more_tab_live)
            val currentTab = pagerAdapter?.getItemAt(index)?.getTitle4(activity).toString()

            mTabViewModel.reportTabBarShow(parentTab, currentTab)
        }
    }

}
