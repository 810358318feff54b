/*
 * Shows a gift ranking with a "today" page and a "seven-day" page, switched either by two text
 * toggles or by swiping a pager. onCreateView takes the tab view model from the root view model's
 * map, failing fast if it is absent, and records the screen mode. onViewCreated then binds the
 * views and reads the sub-tab info from the arguments, and computeVisibility builds the pages from
 * that info. The toggle selection and the pager position are kept in step through selectTodayTab,
 * selectSevenDayTab and a page-change listener. updateTabTitle reports a tab-bar show only while
 * the fragment is visible.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.top

import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.top.SevenDayRankFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.top.TodayRankFragment
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.player.ItemPagerAdapter2
import app.R

import com.bilibili.bilibililive.uibase.widget.LoadingImageView
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomTabInfo.Companion.TAB_RANK_SEVEN
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomTabInfo.Companion.TAB_RANK_TODAY
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomTabInfo.Companion.TAB_STATUS_DISPLAY
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomTabInfo.LiveSubTabInfo
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.LiveRoomTabViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.reportTabBarShow
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveDisableScrollNestedViewPager

class LiveGiftRankFragment : LiveRoomFragment(), View.OnClickListener, ItemPagerAdapter2.FragmentFactory {

    /**
     * Comes from the arguments bundle under the same key that newInstance writes. It stays null
     * when no info was passed, which leads to the fallback pages.
     */
    private var subTabInfo: LiveSubTabInfo? = null
    private var pagerAdapter: ItemPagerAdapter2? = null
    private lateinit var todayTv: TextView
    private lateinit var sevenDayTv: TextView
    private lateinit var loadingView: LoadingImageView
    private lateinit var contentView: View
    private lateinit var pager: LiveDisableScrollNestedViewPager
    private lateinit var tabViewModel: LiveRoomTabViewModel
    /**
     * Set once in onCreateView. updateTabTitle uses it to pick between two naming schemes for the
     * reported tab names.
     */
    private var isNotVerticalThumb = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val viewModel = rootViewModel.viewModelMap[LiveRoomTabViewModel::class.java]
        if (viewModel is LiveRoomTabViewModel) {
            tabViewModel = viewModel
        } else {
            throw IllegalStateException("${LiveRoomTabViewModel::class.java.name} was not injected !")
        }
        isNotVerticalThumb = getScreenMode(rootViewModel) != PlayerScreenMode.VERTICAL_THUMB
        return inflater.inflate(R.layout.bili_app_fragment_live_gift_rank_layout_v3, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        todayTv = view.findViewById(R.id.tv_today)
        sevenDayTv = view.findViewById(R.id.tv_seven)
        contentView = view.findViewById(R.id.content_view)
        loadingView = view.findViewById(R.id.loading_view)
        pager = view.findViewById(R.id.pager)
        todayTv.setOnClickListener(this)
        sevenDayTv.setOnClickListener(this)
        // Pages are built only when arguments exist. Without them the adapter stays null and the
        // pager is left empty.
        arguments?.let { bundle ->
            subTabInfo = bundle.getParcelable("KEY_SUB_TAB_INFO")
            computeVisibility()
        }
    }

    /**
     * Reports the page already showing each time the fragment becomes visible, because no
     * page-change event fires at that moment.
     */
    override fun onVisibilityChanged(show: Boolean) {
        super.onVisibilityChanged(show)
        if (show) {
            updateTabTitle(pager.currentItem)
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            todayTv -> selectTodayTab()
            sevenDayTv -> selectSevenDayTab()
        }
    }

    /**
     * The fragment acts as its own factory, so the factory hands back this same instance.
     */
    override fun createFragment(): Fragment {
        return this
    }

    private fun computeVisibility() {
        pagerAdapter = ItemPagerAdapter2(context, childFragmentManager)
        pager.adapter = pagerAdapter
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Swiping keeps the toggles in step with the page. The show is reported only while the
            // fragment is visible and hinted visible, so pages selected in the background are not
            // reported.
            override fun onPageSelected(position: Int) {
                updateSelectedTab(position)
                if (isVisible && userVisibleHint) {
                    updateTabTitle(position)
                }
            }
        })
        // A null or empty sub-tab list goes to showFallbackTabs. The let block ends in Unit, so
        // the elvis branch never runs for a non-empty list.
        subTabInfo?.subTabs?.takeIf { it.isNotEmpty() }?.let {
            val info = subTabInfo
            var selectIndex = 0
            // Only tabs with display status become pages, in list order, and any other type is
            // ignored. For example, with [today shown, seven shown and default], seven is added
            // when count is 1, so selectIndex becomes 1.
            info?.subTabs?.run {
                forEach { tab ->
                    if (tab.status == TAB_STATUS_DISPLAY) {
                        if (tab.type == info?.defaultSubTabType) {
                            // This index is the pager position the tab gets when added;
                            // showContent falls back to page 0 when it is outside the pager.
                            selectIndex = pagerAdapter?.count ?: 0
                        }
                        if (TAB_RANK_SEVEN == tab.type) {
                            pagerAdapter?.addItem(SevenRankTab(tab))
                            sevenDayTv.visibility = View.VISIBLE
                        } else if (TAB_RANK_TODAY == tab.type) {
                            pagerAdapter?.addItem(TodayRankTab(tab))
                            todayTv.visibility = View.VISIBLE
                        }
                    }
                }
            }
            pagerAdapter?.notifyDataSetChanged()
            // If no displayed tab matched either rank type, no toggle became visible and the
            // loading view shows its error state instead of the content.
            if (sevenDayTv.visibility == View.VISIBLE || todayTv.visibility == View.VISIBLE) {
                showContent(selectIndex)
            } else {
                showLoading()
            }
        } ?: run {
            showFallbackTabs()
        }
    }

    private fun updateTabTitle(position: Int) {
        val count = pagerAdapter?.count ?: 0
        // Positions outside the adapter are ignored, which also covers a null adapter because
        // count is then 0.
        if (position in 0 until count) {
            var parentTabName: String
            var subTabName: String
            var tabName: String?
            if (isNotVerticalThumb) {
                parentTabName = getString(R.string.live_gift_tab)
                subTabName = pagerAdapter?.getItemAt(position)?.getTitle4(activity).toString()
                tabName = null
            } else {
                parentTabName = getString(R.string.live_contribution)
                subTabName = subTabInfo?.desc ?: getString(R.string.live_gift_tab)
                tabName = pagerAdapter?.getItemAt(position)?.getTitle4(activity).toString()
            }
            tabViewModel.reportTabBarShow(parentTabName, subTabName, tabName)
        }
    }

    /**
     * Both pages are built with null sub-tab info, today first, and today is selected. The content
     * view's visibility is left unchanged here.
     */
    private fun showFallbackTabs() {
        sevenDayTv.visibility = View.VISIBLE
        todayTv.visibility = View.VISIBLE
        pagerAdapter?.addItem(TodayRankTab(null))
        pagerAdapter?.addItem(SevenRankTab(null))
        pagerAdapter?.notifyDataSetChanged()
        loadingView.visibility = View.GONE
        selectTodayTab()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Hides the content and puts the loading view into its load-error state.
     */
    private fun showLoading() {
        contentView.visibility = View.GONE
        loadingView.visibility = View.VISIBLE
        loadingView.showLoadError()
    }

    private fun showContent(index: Int) {
        loadingView.visibility = View.GONE
        contentView.visibility = View.VISIBLE
        val count = pagerAdapter?.count ?: 0
        // An index outside the pager falls back to page 0. For example, with count 2 and index 2,
        // page 0 is selected.
        if (index < 0 || count <= index) {
            updateSelectedTab(0)
        } else {
            updateSelectedTab(index)
        }
    }

    /**
     * Any item that is not a TodayRankTab takes the seven-day branch.
     */
    private fun updateSelectedTab(index: Int) {
        if (pagerAdapter?.getItemAt(index) is TodayRankTab) {
            selectTodayTab()
        } else {
            selectSevenDayTab()
        }
    }

    private fun selectSevenDayTab() {
        // The toggle states change even when no seven-day page exists. The pager moves only when
        // findTabIndex finds one.
        todayTv.isSelected = false
        sevenDayTv.isSelected = true
        findTabIndex(SevenRankTab::class.java).let {
            if (it >= 0) {
                pager.currentItem = it
            }
        }
    }

    private fun selectTodayTab() {
        todayTv.isSelected = true
        sevenDayTv.isSelected = false
        findTabIndex(TodayRankTab::class.java).let {
            if (it >= 0) {
                pager.currentItem = it
            }
        }
    }

    /**
     * Matches the exact runtime class, not subclasses, and returns the first match. It returns -1
     * when nothing matches or the adapter is null.
     */
    private fun findTabIndex(pageItemClazz: Class<out ItemPagerAdapter2.PageItem>): Int {
        val count = pagerAdapter?.count ?: 0
        for (index in 0 until count) {
            if (pagerAdapter?.getItemAt(index)?.javaClass == pageItemClazz) {
                return index
            }
        }
        return -1
    }

    private class TodayRankTab(val subTab: LiveSubTabInfo?) : ItemPagerAdapter2.PageItem {

        /**
         * Built on first access and then reused, so each page item keeps a single rank fragment.
         * It is also returned as the item's fragment factory.
         */
        private val fragment by lazy { TodayRankFragment.newInstance(subTab) }

        override fun getTitle4(context: Context?): CharSequence {
            // Returns an empty title when there is no context.
            return context?.getString(R.string.live_today_tab) ?: ""
        }

        override fun getId(): Int {
            return 35
        }

        override fun getFragmentFactory(): ItemPagerAdapter2.FragmentFactory? {
            return fragment
        }
    }

    private class SevenRankTab(val subTab: LiveSubTabInfo?) : ItemPagerAdapter2.PageItem {

        /**
         * Lazily built once per item, just like the today page's fragment.
         */
        private val fragment by lazy { SevenDayRankFragment.newInstance(subTab) }

        override fun getTitle4(context: Context?): CharSequence {
            return context?.getString(R.string.live_seven_day_tab) ?: ""
        }

        override fun getId(): Int {
            return 18
        }

        override fun getFragmentFactory(): ItemPagerAdapter2.FragmentFactory? {
            return fragment
        }
    }

    companion object {

        /**
         * The sub-tab info travels in the arguments, so onViewCreated can read it back under the
         * same key.
         */
        fun newInstance(liveSubTab: LiveSubTabInfo?): LiveGiftRankFragment {
            val fragment = LiveGiftRankFragment()
            val bundle = Bundle()
            bundle.putParcelable("KEY_SUB_TAB_INFO", liveSubTab)
            fragment.arguments = bundle
            return fragment
        }

    }

}
