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
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.reportTaskEvent
import com.bilibili.norraria.videoliveplayer.utils.GuardSkinBitmaps

class SevenDayRankFragment : BaseRoomLiveRankFragment() {

    override val roomTabName: String
        get() = "7daytab"

    override val subTabName: String
        get() = "room_7daytab_login_click"

    override val roomId: String
        get() = "room_7daytab_myrank_click"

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
            tabViewModel.sevenDayState.loadNextPage()
        }

        // Clears any result left from an earlier view so observing does not replay it; the
        // observer ignores null.
        tabViewModel.sevenDayRank.value = null
        tabViewModel.sevenDayRank.observe(this, "LiveRoomSevenRankFragmentV3", observer = rankObserver)
    }

    override fun onRefresh() {
        super.onRefresh()
        tabViewModel.sevenDayState.refresh()
    }

    override fun goToNameCard(uId: Long) {
        super.goToNameCard(uId)
        tabViewModel.reportTaskEvent("room_7daytab_im_click")
    }

    /**
     * The data half and the error half are handled independently, so a pair carrying both updates
     * the list and then checks it for rank rows.
     */
    private val rankObserver = Observer<Pair<BiliLiveMobileRank?, Throwable?>?> { value ->
        value ?: return@Observer
        hideLoading()
        value.first?.let {
            // Own rank is shown only with the first page, and only when it is enabled for the
            // room.
            if (it.own != null && rootViewModel.roomData.ownRankEnabled.value == true && tabViewModel.sevenDayState.isFirstPage) {
                showOwnRank(it.own)
            }
            if (it.list?.isEmpty() == true && tabViewModel.sevenDayState.isFirstPage) {
                loadEmptyTips(R.string.live_room_msg_rank_empty_tip)
                StatusViewAdapter.showEmptyView(adapter)
                // an empty first page ends the update here
                return@Observer
            } else {
                if (tabViewModel.sevenDayState.isFirstPage) {
                    // A first page replaces the list and scrolls to the top, so a refresh keeps no
                    // old rows; later pages append.
                    adapter.replaceItems(it.list, tabViewModel.sevenDayState.hasMore)
                    recycler?.scrollToPosition(0)
                } else {
                    adapter.appendItems(it.list, tabViewModel.sevenDayState.hasMore)
                }
                // The description item goes last, once no pages remain and at least one rank row
                // exists.
                if (tabViewModel.sevenDayState.hasMore.not() && adapter.getItemsOfType(BiliLiveMobileRank.RankItem::class.java).isNotEmpty()) {
                    subTabInfo?.document?.let {
                        adapter.appendItem(it, true)
                    }
                }
            }
        }
        value.second?.let {
            // On error the empty view appears only if no rank row is loaded; rows already shown
            // stay.
            if (adapter.getItemsOfType(BiliLiveMobileRank.RankItem::class.java).isEmpty()) {
                loadEmptyTips(R.string.live_room_msg_rank_empty_tip)
                StatusViewAdapter.showEmptyView(adapter)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The observer is bound to the fragment rather than its view, so it is removed here with
        // the view.
        tabViewModel.sevenDayRank.removeObserver(rankObserver)
    }

    companion object {
        fun newInstance(info: NorraRiaRoomTabInfo.LiveSubTabInfo?): SevenDayRankFragment {
            return SevenDayRankFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_SUB_TAB_INFO", info)
                }
            }
        }
    }

}
