/*
 * Shows today's rank list for a live room. It follows the same flow as the seven-day tab but reads
 * todayRankData and todayRankLoadHelper. The view model publishes a pair of rank page and error.
 * The observer either shows the empty tips, replaces the first page, or appends later pages, and
 * adds the sub tab document once no pages remain.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.top

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import app.player.R
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.skadapter.StatusViewAdapter
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomTabInfo
import com.bilibili.norraria.videoliveplayer.net.beans.rank.BiliLiveMobileRank
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAchievementLevel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.utils.GuardSkinBitmaps

class TodayRankFragment : BaseRoomLiveRankFragment() {

    override fun getRoomId(): String = "todaytab"

    override fun getRoomTabName(): String = "room_todaytab_login_click"

    override fun getSubTabName(): String = "room_todaytab_myrank_click"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler?.adapter = adapter

        // only the vertical thumbnail mode hides row backgrounds
        val showBackground = rootViewModel.getScreenMode() != PlayerScreenMode.VERTICAL_THUMB
        adapter.registerFactories(MobileRankViewHolder2.Factory(showBackground, ::showNameCard) { position ->
            GuardSkinBitmaps.getGuardBitmap(rootViewModel.roomData.getAchievementLevel(), position, resources)
        })
        adapter.registerFactories(RankDescViewHolder.Factory(showBackground))

        // loading more starts switched off, and the listener below asks the helper for the next
        // page
        adapter.setLoadMoreEnabled(false)
        adapter.setLoadMoreListener {
            tabViewModel.todayRankLoadHelper.loadNext()
        }

        // clearing first keeps a stale pair from being shown, because null values are skipped
        tabViewModel.todayRankData.value = null
        tabViewModel.todayRankData.observe(this, "LiveRoomTodayRankFragmentV3", rankObserver)
    }

    override fun onRefresh() {
        super.onRefresh()
        tabViewModel.todayRankLoadHelper.refresh()
    }

    private val rankObserver = Observer<Pair<BiliLiveMobileRank?, Throwable?>> { value ->
        value ?: return@Observer
        finishRefreshing()

        value.first?.let {
            // the own-rank card needs a non-null own entry, a logged-in user and the first page
            if (it.own != null && rootViewModel.roomData.isLogin.value == true && tabViewModel.todayRankLoadHelper.isFirstPage) {
                showOwnRank(it.own)
            }

            // only an empty first page shows the tips; an empty later page is appended as usual
            if (it.list?.isEmpty() == true && tabViewModel.todayRankLoadHelper.isFirstPage) {
                loadEmptyTips(R.string.live_room_msg_rank_empty_tip)
                adapter.showEmptyView()
                // an empty first page ends the update here
                return@Observer
            } else {
                // a first page replaces all rows and scrolls back to the top, while later pages
                // are appended
                if (tabViewModel.todayRankLoadHelper.isFirstPage) {
                    adapter.setFirstPage(it.list, tabViewModel.todayRankLoadHelper.isHasNext)
                    recycler?.scrollToPosition(0)
                } else {
                    adapter.appendPage(it.list, tabViewModel.todayRankLoadHelper.isHasNext)
                }

                // footer added once, at the last page, provided rank rows are present
                if (tabViewModel.todayRankLoadHelper.isHasNext.not() && adapter.getItemsOfType(BiliLiveMobileRank.RankItem::class.java).isNotEmpty()) {
                    subTabInfo?.document?.let {
                        adapter.appendItem(it, true)
                    }
                }
            }
        }
        value.second?.let {
            // errors keep existing rows, and the empty tips appear only if no rank row was ever
            // loaded
            if (adapter.getItemsOfType(BiliLiveMobileRank.RankItem::class.java).isEmpty()) {
                loadEmptyTips(R.string.live_room_msg_rank_empty_tip)
                adapter.showEmptyView()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // undoes the observe made in onViewCreated
        tabViewModel.todayRankData.removeObserver(rankObserver)
    }

    companion object {
        fun newInstance(info: NorraRiaRoomTabInfo.LiveSubTabInfo?): TodayRankFragment {
            return TodayRankFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_SUB_TAB_INFO", info)
                }
            }
        }
    }

}
