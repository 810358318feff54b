package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.top

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.R
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.TabPagerAdapter
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.top.ActivityRankFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.top.FansRankFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.top.GoldRankFragment
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomTabInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomTabInfo.LiveSubTabInfo
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomFragment
import com.bilibili.norraria.videoliveplayer.ui.widget.WrapPagerSlidingTabStrip

/**
 * The room's contribution tab ("contribution-rank"): its shown sub-tabs (the gold, gift, fans and
 * event ranks) in a strip over their pages, opened at the default sub-tab, as the landscape panel
 * (TabPageLandFragment) shows them; with no tab info, the gold, gift and fans ranks.
 */
class TopTab : LiveRoomFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.bili_app_fragment_live_room_top_tab, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tabInfo = arguments?.getParcelable<NorraRiaRoomTabInfo>("tab_info")
        val adapter = TabPagerAdapter(view.context, childFragmentManager)
        var index = 0
        val subTabs = tabInfo?.subTabs
        if (subTabs == null) {
            listOf("gold-rank", "gift-rank", "fans-rank").forEach { adapter.addPage(RankTab(it, null)) }
        } else {
            for (subTab in subTabs) {
                if (subTab.status != 1 || subTab.type !in TYPES) continue
                if (subTab.type == tabInfo.defaultSubTabType) index = adapter.count
                adapter.addPage(RankTab(subTab.type, subTab))
            }
        }
        val pager = view.findViewById<ViewPager>(R.id.pager)
        pager.adapter = adapter
        view.findViewById<WrapPagerSlidingTabStrip>(R.id.tabs).setViewPager(pager)
        pager.currentItem = index
    }

    private class RankTab(private val type: String, private val subTab: LiveSubTabInfo?) : TabPagerAdapter.TabItem {
        override val tabType: Int
            get() = when (type) {
                "gold-rank" -> 39
                "gift-rank" -> 38
                "fans-rank" -> 19
                else -> 16
            }

        override fun createFragment(): Fragment = when (type) {
            "gold-rank" -> GoldRankFragment.newInstance(subTab)
            "gift-rank" -> LiveGiftRankFragment.newInstance(subTab)
            "fans-rank" -> FansRankFragment.newInstance(subTab)
            else -> ActivityRankFragment.newInstance(subTab)
        }

        override fun getTitle(context: Context): CharSequence = subTab?.desc?.takeIf { it.isNotEmpty() }
                ?: context.getString(when (type) {
                    "gold-rank" -> R.string.live_gift_gold
                    "gift-rank" -> R.string.live_gift_tab
                    "fans-rank" -> R.string.fans_list
                    else -> R.string.live_activity_rank
                })
    }

    companion object {
        private val TYPES = setOf("gold-rank", "gift-rank", "fans-rank", "event-rank")

        @JvmStatic
        fun newInstance(tabInfo: NorraRiaRoomTabInfo?): TopTab = TopTab().apply {
            arguments = Bundle().apply { putParcelable("tab_info", tabInfo) }
        }
    }
}
