/*
 * Shows a side-panel dialog of recommendation sub-tabs in a landscape room, rebuilt whenever the
 * room's tab list changes. show() adds it under a fixed tag. onCreateDialog and onStart style its
 * window into a full-height panel aligned to the end edge. onCreateView resolves the tab view
 * model before the view exists. onViewCreated observes roomTabInfos from the basic view model, and
 * every emission calls setupTabs with the first more-recommend tab. Without such a tab, a
 * HistoryFragment fills the root. Otherwise a pager of the displayed sub-tabs is built, and its
 * page changes are reported to the tab view model. Any configuration change dismisses the dialog.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.recommend


import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.recommend.RelativeRecommendTab
import android.app.Dialog
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import app.player.ItemPagerAdapter2
import app.player.LiveLog
import app.player.ResourceIds6
import com.bilibili.norraria.live.interaction.getColorRes
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomTabInfo
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.extra.LiveRoomBasicViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.LiveRoomTabViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.reportTabBarShow
import tv.danmaku.android.log.BLog
import tv.danmaku.bili.widget.PagerSlidingTabStrip
import com.bilibili.norraria.videoliveplayer.ui.requireView

class RecommendTabLandFragment : LiveRoomDialogFragment() {

    private lateinit var mTabViewModel: LiveRoomTabViewModel

    companion object {

        /**
         * A new dialog is shown only when none with the tag exists or the found one is not added,
         * so repeated calls do not stack panels.
         */
        fun show(activity: FragmentActivity) {
            val dialog: Fragment? = activity.supportFragmentManager.findFragmentByTag("LiveRoomRecommendTabLandFragment")
            if (dialog == null || !dialog.isAdded) {
                val d = RecommendTabLandFragment()
                d.show(activity.supportFragmentManager, "LiveRoomRecommendTabLandFragment")
            }
        }

    }

    /**
     * The dialog is dismissed rather than kept across a configuration change; state loss is
     * allowed so this works after state is saved.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Requires an attached activity; the non-null assertion throws otherwise.
        val dialog: BackPressDialog = BackPressDialog(this, activity!!, theme)
        dialog.window?.apply {
            attributes.windowAnimations = ResourceIds6.Style.Live_Animation_SidePannel
            // The fullscreen flag is applied only on API 19 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Resolved here, before inflation, so that mTabViewModel is set before the observer in
        // onViewCreated can call setupTabs and report.
        val tabVm = rootViewModel.viewModelMap.get(LiveRoomTabViewModel::class.java)
        if (tabVm !is LiveRoomTabViewModel) throw IllegalStateException(LiveRoomTabViewModel::class.java.name + " was not injected !")

        mTabViewModel = tabVm

        return inflater.inflate(ResourceIds6.Layout2.bili_live_fragment_land_recommend_v3, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)

        // Removes the title and gives the window a translucent black background.
        dialog.window?.apply {
            requestFeature(Window.FEATURE_NO_TITLE)
            setBackgroundDrawable(ColorDrawable(getColorRes(ResourceIds6.Color2.black_alpha70)))

            val decorView = decorView as ViewGroup
            // If the decor holds a view with id bili_status_bar_view, that view is removed.
            val statusBar: View? = decorView.findViewById(ResourceIds6.Id.bili_status_bar_view)
            if (statusBar != null) {
                if (LiveLog.isLevelEnabled(3)) {
                    val message = try {
                        "19"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.i("gift_panel", message ?: "")
                }
                decorView.removeView(statusBar)
            }
        }

        val basicVm = rootViewModel.viewModelMap.get(LiveRoomBasicViewModel::class.java)
        if (basicVm !is LiveRoomBasicViewModel) throw IllegalStateException(LiveRoomBasicViewModel::class.java.name + " was not injected !")
        // Every change of the tab list reruns setupTabs, so setupTabs must cope with being called
        // many times on the same view.
        basicVm.roomTabInfos.observe(this, "LiveRoomRecommendTabLandFragment", object : Observer<List<NorraRiaRoomTabInfo>> {
            override fun onChanged(t: List<NorraRiaRoomTabInfo>?) {
                setupTabs(findRecommendTab(t))
            }


            // Returns the first entry of type TAB_MORE_RECOMMEND; a null list or no match gives
            // null.
            private fun findRecommendTab(tabInfoList: List<NorraRiaRoomTabInfo>?): NorraRiaRoomTabInfo? {
                tabInfoList?.forEach { info ->
                    if (info.type == NorraRiaRoomTabInfo.TAB_MORE_RECOMMEND) {
                        return info
                    }
                }
                return null
            }

        })
    }


    /**
     * Replaced by a new adapter on every setupTabs call that finds a recommend tab.
     */
    private var pagerAdapter: ItemPagerAdapter2? = null

    /**
     * Kept so that a rebuild can remove the previous listener; otherwise each update would add
     * another listener and report one selection several times.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    private fun setupTabs(recommendTab: NorraRiaRoomTabInfo?) {

        // With no recommend tab, the pager container is hidden and a HistoryFragment takes the
        // root layout. Only the history tab name is reported, without a parent tab.
        if (recommendTab == null) {
            requireView().findViewById<LinearLayout>(ResourceIds6.Id.recommend_container).visibility = View.GONE

            val fragment = HistoryFragment()
            childFragmentManager
                    .beginTransaction()
                    .replace(ResourceIds6.Id.layout_root, fragment)
                    .commitAllowingStateLoss()

            // Marked visible right after the commit, because it is not shown through a pager that
            // would set the hint.
            fragment.userVisibleHint = true

            mTabViewModel.reportTabBarShow(getString(ResourceIds6.LiveStringIds.more_tab_history))
        } else {
            requireView().findViewById<LinearLayout>(ResourceIds6.Id.recommend_container).visibility = View.VISIBLE

            pagerAdapter = ItemPagerAdapter2(context, childFragmentManager)

            val subTabs = recommendTab.subTabs
            var defaultIndex = 0
            if (subTabs != null) {
                for (i in subTabs.indices) {
                    val sub = subTabs[i]
                    if (sub.status == NorraRiaRoomTabInfo.TAB_STATUS_DISPLAY) {
                        val pageIndex = pagerAdapter?.count ?: 0
                        when (sub.type) {
                            NorraRiaRoomTabInfo.TAB_MORE_RELATIVE_RECOMMEND -> pagerAdapter?.addItem(RelativeRecommendTab(sub.desc))
                            NorraRiaRoomTabInfo.TAB_MORE_HISTORY -> pagerAdapter?.addItem(HistoryTab(sub.desc))
                        }
                        // Same selection rule as the pager in MoreRecommendTabFragment. For
                        // example, sub-tabs [relative shown, history shown] with default type
                        // history give defaultIndex 1; an undisplayed or unknown-type default
                        // leaves it at 0.
                        if (sub.type == recommendTab.defaultSubTabType && (pagerAdapter?.count ?: 0) > pageIndex) {
                            defaultIndex = pageIndex
                        }
                    }
                }
            }

            val pager = requireView().findViewById<ViewPager>(ResourceIds6.Id.pager)
            pager.adapter = this.pagerAdapter


            val tabIndicator = requireView().findViewById<PagerSlidingTabStrip>(ResourceIds6.Id.slide_tab_indicator)
            tabIndicator.setViewPager(pager)
            // The tab strip is refreshed after it is bound to the pager, so it picks up the titles
            // of the new adapter.
            tabIndicator.notifyDataSetChanged()

            pagerAdapter?.notifyDataSetChanged()

            pageChangeListener?.let { pager.removeOnPageChangeListener(it) }
            val listener = object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    // Reports against the recommendTab from this call, not a field, so each
                    // listener carries the tab it was built for.
                    reportSubTabShown(recommendTab, position)
                }

            }
            pageChangeListener = listener
            pager.addOnPageChangeListener(listener)
            // Page 0 is reported directly, since setting currentItem to 0 below may not call
            // onPageSelected; a non-zero default is reported through the listener instead.
            if (defaultIndex <= 0) {
                reportSubTabShown(recommendTab, 0)
            }
            requireView().findViewById<ViewPager>(ResourceIds6.Id.pager).currentItem = defaultIndex
        }
    }


    private fun reportSubTabShown(parentTabInfo: NorraRiaRoomTabInfo?, index: Int) {
        val tabCount = pagerAdapter?.count ?: 0
        // Indexes outside the current adapter, or any index when there is no adapter, report
        // nothing. The parent label falls back to more_tab_live when desc is null.
        if (index >= 0 && tabCount > index) {
            val parentTab = parentTabInfo?.desc ?: getString(ResourceIds6.LiveStringIds.more_tab_live)
            val currentTab = pagerAdapter?.getItemAt(index)?.getTitle4(activity).toString()

            mTabViewModel.reportTabBarShow(parentTab, currentTab)
        }
    }


    override fun onStart() {
        super.onStart()
        dialog.window?.apply {
            // With no dim, a configured width, full height and end gravity, the window becomes a
            // panel along the end edge. The rest of the screen is not darkened.
            setDimAmount(0f)
            setLayout(resources.getDimensionPixelSize(ResourceIds6.Dimen.live_history_dialog_width), ViewGroup.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.END)
        }

    }


    /**
     * Back press dismisses the DialogFragment itself, so the fragment is removed along with the
     * dialog.
     */
    private class BackPressDialog constructor(private val fragment: RecommendTabLandFragment, context: Context, theme: Int) : Dialog(context, theme) {
        override fun onBackPressed() {
            fragment.dismiss()
        }
    }

}
