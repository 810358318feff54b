/*
 * Shows a live room's seven-day rank list, fed by a LiveData pair of rank page and error from the
 * tab view model. onViewCreated sets up the adapter's row and description factories, clears any
 * stale value, then starts observing. Refresh and load-more both go through
 * sevenDayRankLoadHelper, whose isFirstPage and isHasNext flags tell the observer whether to
 * replace rows or append them. The observer is detached again in onDestroyView.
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
import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.reportTaskEvent
import com.bilibili.norraria.videoliveplayer.utils.GuardSkinBitmaps

class SevenDayRankFragment : BaseRoomLiveRankFragment() {

    override fun getRoomId(): String = "7daytab"

    override fun getRoomTabName(): String = "room_7daytab_login_click"

    override fun getSubTabName(): String = "room_7daytab_myrank_click"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler?.adapter = adapter

        // backgrounds are drawn in every screen mode except the vertical thumbnail
        val showBackground = rootViewModel.getScreenMode() != PlayerScreenMode.VERTICAL_THUMB
        // each row asks for a guard skin bitmap by its position, using the room's achievement
        // level
        adapter.registerFactories(MobileRankViewHolder2.Factory(showBackground, ::showNameCard) { position ->
            GuardSkinBitmaps.getGuardBitmap(rootViewModel.roomData.getAchievementLevel(), position, resources)
        })
        adapter.registerFactories(RankDescViewHolder.Factory(showBackground))

        adapter.setLoadMoreEnabled(false)
        adapter.setLoadMoreListener {
            tabViewModel.sevenDayRankLoadHelper.loadNext()
        }

        // a value left over from an earlier view would be replayed on observe, so it is reset to
        // null first; the observer ignores null
        tabViewModel.sevenDayRankData.value = null
        tabViewModel.sevenDayRankData.observe(this, "LiveRoomSevenRankFragmentV3", rankObserver)
    }

    override fun onRefresh() {
        super.onRefresh()
        tabViewModel.sevenDayRankLoadHelper.refresh()
    }

    override fun showNameCard(uId: Long) {
        super.showNameCard(uId)
        tabViewModel.reportTaskEvent("room_7daytab_im_click")
    }

    /**
     * the page and the error are checked separately, so a pair carrying both runs both branches
     */
    private val rankObserver = Observer<Pair<BiliLiveMobileRank?, Throwable?>> { value ->
        value ?: return@Observer
        finishRefreshing()
        value.first?.let {
            // your own rank appears only on the first page and only for a logged-in user
            if (it.own != null && rootViewModel.roomData.isLogin.value == true && tabViewModel.sevenDayRankLoadHelper.isFirstPage) {
                showOwnRank(it.own)
            }
            // a null list fails this check and goes to the else branch, so setFirstPage receives
            // null rather than the empty view being shown
            if (it.list?.isEmpty() == true && tabViewModel.sevenDayRankLoadHelper.isFirstPage) {
                loadEmptyTips(R.string.live_room_msg_rank_empty_tip)
                adapter.showEmptyView()
                // an empty first page ends the update here
                return@Observer
            } else {
                if (tabViewModel.sevenDayRankLoadHelper.isFirstPage) {
                    adapter.setFirstPage(it.list, tabViewModel.sevenDayRankLoadHelper.isHasNext)
                    recycler?.scrollToPosition(0)
                } else {
                    adapter.appendPage(it.list, tabViewModel.sevenDayRankLoadHelper.isHasNext)
                }
                // the description document is added as a footer only after the last page, and only
                // when at least one rank row exists
                if (tabViewModel.sevenDayRankLoadHelper.isHasNext.not() && adapter.getItemsOfType(BiliLiveMobileRank.RankItem::class.java).isNotEmpty()) {
                    subTabInfo?.document?.let {
                        adapter.appendItem(it, true)
                    }
                }
            }
        }
        value.second?.let {
            // on error, rows already loaded stay on screen, and the empty view shows only when
            // there are none
            if (adapter.getItemsOfType(BiliLiveMobileRank.RankItem::class.java).isEmpty()) {
                loadEmptyTips(R.string.live_room_msg_rank_empty_tip)
                adapter.showEmptyView()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // stops updates for this view even though the fragment itself may outlive it
        tabViewModel.sevenDayRankData.removeObserver(rankObserver)
    }

    companion object {
        /**
         * the sub tab info is stored under KEY_SUB_TAB_INFO, and null is stored as is
         */
        fun newInstance(info: NorraRiaRoomTabInfo.LiveSubTabInfo?): SevenDayRankFragment {
            return SevenDayRankFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_SUB_TAB_INFO", info)
                }
            }
        }
    }

}
