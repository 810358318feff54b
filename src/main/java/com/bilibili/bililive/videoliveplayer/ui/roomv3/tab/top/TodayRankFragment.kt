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

    override val roomTabName: String
        get() = "todaytab"

    override val subTabName: String
        get() = "room_todaytab_login_click"

    override val roomId: String
        get() = "room_todaytab_myrank_click"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler?.adapter = adapter

        val showBackground = rootViewModel.getScreenMode() != PlayerScreenMode.VERTICAL_THUMB
        adapter.register(MobileRankViewHolder2.Factory(showBackground, ::goToNameCard) { position ->
            GuardSkinBitmaps.getGuardBitmap(rootViewModel.roomData.getAchievementLevel(), position, resources)
        })
        adapter.register(RankDescViewHolder.Factory(showBackground))

        adapter.isLoadMoreEnabled = false
        adapter.setOnLoadMore {
            tabViewModel.todayState.loadNextPage()
        }

        // Clears a result left from an earlier view so it is not replayed; null values are
        // ignored.
        tabViewModel.todayRank.value = null
        tabViewModel.todayRank.observe(this, "LiveRoomTodayRankFragmentV3", observer = rankObserver)
    }

    override fun onRefresh() {
        super.onRefresh()
        tabViewModel.todayState.refresh()
    }

    private val rankObserver = Observer<Pair<BiliLiveMobileRank?, Throwable?>?> { value ->
        value ?: return@Observer
        hideLoading()

        // Data and error are handled separately; a pair with both updates the list first.
        value.first?.let {
            if (it.own != null && rootViewModel.roomData.ownRankEnabled.value == true && tabViewModel.todayState.isFirstPage) {
                showOwnRank(it.own)
            }

            // An empty first page shows the empty tip instead of rows; an empty later page still
            // goes through the append path.
            if (it.list?.isEmpty() == true && tabViewModel.todayState.isFirstPage) {
                loadEmptyTips(R.string.live_room_msg_rank_empty_tip)
                StatusViewAdapter.showEmptyView(adapter)
                // an empty first page ends the update here
                return@Observer
            } else {
                if (tabViewModel.todayState.isFirstPage) {
                    // A first page replaces the rows and scrolls to the top; later pages append.
                    adapter.replaceItems(it.list, tabViewModel.todayState.hasMore)
                    recycler?.scrollToPosition(0)
                } else {
                    adapter.appendItems(it.list, tabViewModel.todayState.hasMore)
                }

                // The description is appended only once paging ends and rank rows exist.
                if (tabViewModel.todayState.hasMore.not() && adapter.getItemsOfType(BiliLiveMobileRank.RankItem::class.java).isNotEmpty()) {
                    subTabInfo?.document?.let {
                        adapter.appendItem(it, true)
                    }
                }
            }
        }
        value.second?.let {
            // An error switches to the empty view only when no rank row is shown.
            if (adapter.getItemsOfType(BiliLiveMobileRank.RankItem::class.java).isEmpty()) {
                loadEmptyTips(R.string.live_room_msg_rank_empty_tip)
                StatusViewAdapter.showEmptyView(adapter)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Bound to the fragment rather than its view, so it is removed together with the view.
        tabViewModel.todayRank.removeObserver(rankObserver)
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
