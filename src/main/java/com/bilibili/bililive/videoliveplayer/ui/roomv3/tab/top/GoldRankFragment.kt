/*
 * Shows a live room's gold ranking in a list tab, on the same base fragment and paging pattern as
 * the activity tab. onViewCreated registers mobile-rank and description factories, wires load-more
 * to goldRankLoadHelper and observes tabViewModel.goldRankData. Each (result, error) pair goes
 * through handleRankResult. The first page replaces the list, later pages are appended, and the
 * sub-tab document follows the last page. Opening a name card also reports a task event. showRank
 * puts a gold-seeds icon in the bottom bar.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.top

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import app.R
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomTabInfo
import com.bilibili.norraria.videoliveplayer.net.beans.rank.BiliLiveMobileRank
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.achievementLevel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.reportTaskEvent
import com.bilibili.norraria.videoliveplayer.utils.GuardSkinBitmaps

class GoldRankFragment : BaseRoomLiveRankFragment() {
    companion object {
        fun newInstance(info: NorraRiaRoomTabInfo.LiveSubTabInfo?): GoldRankFragment {
            val f = GoldRankFragment()
            val b = Bundle()
            b.putParcelable("KEY_SUB_TAB_INFO", info)
            f.arguments = b
            return f
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler?.adapter = adapter
        // Old-style rows are used in every screen mode except VERTICAL_THUMB.
        val useOldStyle = rootViewModel.getScreenMode() != PlayerScreenMode.VERTICAL_THUMB
        adapter.registerFactories(MobileRankViewHolder.MobileRankFactory(useOldStyle, clickCallback = { uid ->
            showNameCard(uid)
        }, generateBorder = { level ->
            GuardSkinBitmaps.getGuardBitmap(rootViewModel.roomData.achievementLevel, level, resources)
        }))
        adapter.registerFactories(RankDescViewHolder.Factory(useOldStyle))
        adapter.indexOf(false)
        adapter.setLoadMoreListener {
            tabViewModel.goldRankLoadHelper.loadNext()
        }
        // Resetting to null before observing keeps an earlier result from being replayed;
        // handleRankResult returns on a null pair.
        tabViewModel.goldRankData.value = null
        tabViewModel.goldRankData.observe(this, "LiveRoomGoldRankFragmentV3", rankObserver)
    }

    /**
     * Runs the base name card first, then reports room_goldtab_im_click through the tab view
     * model.
     */
    override fun showNameCard(uid: Long) {
        super.showNameCard(uid)
        tabViewModel.reportTaskEvent("room_goldtab_im_click")
    }

    override fun onRefresh() {
        super.onRefresh()
        tabViewModel.goldRankLoadHelper.refresh()
    }

    override fun getRoomId(): String = "goldtab"

    override fun getRoomTabName(): String = "room_goldtab_login_click"

    override fun getSubTabName(): String = "room_goldtab_myrank_click"


    /**
     * After the base rank display, this replaces the icon with the gold-seeds drawable and clears
     * the score's compound drawables.
     */
    override fun showRank(mid: Long, face: String?) {
        super.showRank(mid, face)
        myIcon?.setImageResource(R.drawable.ic_live_rank_gold_seeds)
        myIcon?.visibility = View.VISIBLE
        feedNum?.setCompoundDrawables(null, null, null, null)
    }

    private val rankObserver = object : Observer<Pair<BiliLiveMobileRank?, Throwable?>> {
        override fun onChanged(t: Pair<BiliLiveMobileRank?, Throwable?>?) {
            handleRankResult(t)
        }

        private fun handleRankResult(t: Pair<BiliLiveMobileRank?, Throwable?>?) {
            t ?: return
            // Refreshing stops here only when a result or an error is present; a pair with both
            // null leaves it running.
            t.first?.also { ret ->
                finishRefreshing()
                ret.own?.also {
                    // The user's own rank is shown only when logged in and on the first page.
                    if (rootViewModel.roomData.isLogin.value as Boolean &&
                            tabViewModel.goldRankLoadHelper.isFirstPage)
                        showOwnRank(it)
                }
                ret.list?.also { list ->
                    if (list.isEmpty() && tabViewModel.goldRankLoadHelper.isFirstPage) {
                        loadEmptyTips(R.string.live_room_msg_rank_empty_tip)
                        adapter.showEmptyView()
                        return
                    }
                }
                if (tabViewModel.goldRankLoadHelper.isFirstPage) {
                    adapter.setFirstPage(ret.list, tabViewModel.goldRankLoadHelper.isHasNext)
                    recycler?.scrollToPosition(0)
                } else {
                    adapter.appendPage(ret.list, tabViewModel.goldRankLoadHelper.isHasNext)
                }
                // The document row is added once there are no further pages and at least one
                // RankItem is listed.
                if (!tabViewModel.goldRankLoadHelper.isHasNext && adapter.getItemsOfType(BiliLiveMobileRank.RankItem::class.java).isNotEmpty()) {
                    subTabInfo?.document?.also {
                        adapter.appendItem(it, true)
                    }
                }
            }
            t.second?.also {
                finishRefreshing()
                // After an error, the empty tip appears only if no rank rows are shown. Loaded
                // rows stay visible.
                if (adapter.getItemsOfType(BiliLiveMobileRank.RankItem::class.java).isEmpty()) {
                    loadEmptyTips(R.string.live_room_msg_rank_empty_tip)
                    adapter.showEmptyView()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment-owned observer outlives the view, so it is removed here to stop updates to
        // the destroyed list.
        tabViewModel.goldRankData.removeObserver(rankObserver)
    }
}
