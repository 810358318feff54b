/*
 * Shows a live room's activity ranking in a list tab, built on BaseRoomLiveRankFragment's adapter,
 * recycler and bottom "my rank" views. onViewCreated stores the sub-tab's rankName as opRankKey,
 * registers the row factories, sends load-more to opRankLoadHelper.loadNext() and starts observing
 * tabViewModel.opRankData. Each (result, error) pair that arrives goes through handleRankResult.
 * The first page replaces the list, later pages are appended, and the sub-tab document is added
 * after the last page. When nothing loaded, an empty tip is shown. onRefresh restarts paging, and
 * onDestroyView detaches the observer.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.top

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import app.R
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomTabInfo
import com.bilibili.norraria.videoliveplayer.net.beans.rank.BiliLiveActivityRank
import com.bilibili.norraria.videoliveplayer.net.beans.rank.BiliLiveMobileRank
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter.reportCommonEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.achievementLevel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.roomIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.screenStatusParams
import com.bilibili.norraria.videoliveplayer.utils.GuardSkinBitmaps
import com.bilibili.lib.image.ImageLoader

class ActivityRankFragment : BaseRoomLiveRankFragment() {
    companion object {
        fun newInstance(info: NorraRiaRoomTabInfo.LiveSubTabInfo?): ActivityRankFragment {
            val f = ActivityRankFragment()
            val b = Bundle()
            // info may be null and is stored unchanged under this key.
            b.putParcelable("KEY_SUB_TAB_INFO", info)
            f.arguments = b
            return f
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val key = subTabInfo?.rankName
        tabViewModel.opRankKey = key
        recycler?.adapter = adapter
        // Old-style rows are used in every screen mode except VERTICAL_THUMB; both rank and
        // description factories get the same flag.
        val useOldStyle = rootViewModel.getScreenMode() != PlayerScreenMode.VERTICAL_THUMB
        adapter.registerFactories(LiveActivityRankViewHolder.Factory(useOldStyle, clickCallback = { uid ->
            showNameCard(uid)
        }, generateBorder = { level ->
            GuardSkinBitmaps.getGuardBitmap(rootViewModel.roomData.achievementLevel, level, resources)
        }))
        adapter.registerFactories(QualityVipViewHolder.BrowserCallback { url ->
            reportClickBanner(url)
        })
        adapter.registerFactories(KeyboardObserver.KeyboardListener())
        adapter.registerFactories(RankDescViewHolder.Factory(useOldStyle))
        adapter.indexOf(false)
        adapter.setLoadMoreListener {
            tabViewModel.opRankLoadHelper.loadNext()
        }
        // Clearing the shared value first means no earlier result is handed to this new observer;
        // a null pair is ignored by handleRankResult.
        tabViewModel.opRankData.value = null
        tabViewModel.opRankData.observe(this, "LiveRoomOPRankFragmentV3", rankObserver)
    }

    private fun reportClickBanner(url: String) {
        val map = rootViewModel.buildReporterMap(screenStatusParams(), roomIdParams())
        map.addParams("url", url)
        reportCommonEvent("room_activitytab_banner_click", map)
    }

    private val rankObserver = object : Observer<Pair<BiliLiveActivityRank?, Throwable?>> {
        override fun onChanged(t: Pair<BiliLiveActivityRank?, Throwable?>?) {
            handleRankResult(t)
        }

        // Refreshing stops for any non-null pair, even one holding neither result nor error.
        private fun handleRankResult(t: Pair<BiliLiveActivityRank?, Throwable?>?) {
            t ?: return
            finishRefreshing()
            t.first?.apply {
                own?.also {
                    // The user's own rank is shown only when logged in and only for the first
                    // page. The first list item supplies the coin icon.
                    if (rootViewModel.roomData.isLogin.value as Boolean
                            && tabViewModel.opRankLoadHelper.isFirstPage)
                        showOwnActivityRank(it, list?.firstOrNull())
                }
                list?.also {
                    // The empty state needs an empty list, no activity info and the first page.
                    // The return skips the paging and error handling below.
                    if (it.isEmpty() && activityInfo == null
                            && tabViewModel.opRankLoadHelper.isFirstPage) {
                        loadEmptyTips(R.string.live_room_msg_rank_empty_tip)
                        adapter.showEmptyView()
                        return
                    }
                }
                if (tabViewModel.opRankLoadHelper.isFirstPage) {
                    updateRankList(activityInfo, list)
                } else {
                    adapter.appendPage(list, tabViewModel.opRankLoadHelper.isHasNext)
                }
                // The sub-tab document is appended once, after the last page, and only if at least
                // one rank row is shown.
                if (!tabViewModel.opRankLoadHelper.isHasNext && adapter.getItemsOfType(BiliLiveActivityRank.LiveActivityRankItem::class.java).isNotEmpty()) {
                    subTabInfo?.document?.also {
                        adapter.appendItem(it, true)
                    }
                }
            }
            // An error replaces the list with the empty tip only when no rank rows are shown. Rows
            // already loaded stay.
            t.second?.also {
                if (adapter.getItemsOfType(BiliLiveActivityRank.LiveActivityRankItem::class.java).isEmpty()) {
                    loadEmptyTips(R.string.live_room_msg_rank_empty_tip)
                    adapter.showEmptyView()
                }
            }
        }
    }

    /**
     * Builds the first page as the activity info, then the rank items. For example, info plus 3
     * items gives [info, i1, i2, i3] with hasNext taken from the helper. Info with an empty list
     * gives [info, ActivityRankAlbum] and hasNext forced true. No info and an empty list leaves
     * the adapter untouched.
     */
    private fun updateRankList(info: BiliLiveActivityRank.LiveActivityRankInfo?,
                               list: List<BiliLiveActivityRank.LiveActivityRankItem>?) {
        val modelList = mutableListOf<Any>()
        info?.also {
            modelList.add(it)
            list?.also { rankList ->
                // placeholder row under the activity info while nobody is ranked yet
                if (rankList.isEmpty()) {
                    modelList.add(ActivityRankAlbum())
                }
            }
        }
        list?.also {
            if (it.isNotEmpty()) {
                modelList.addAll(it)
            }
        }
        if (modelList.isNotEmpty()) {
            adapter.setFirstPage(modelList, tabViewModel.opRankLoadHelper.isHasNext || (list?.isEmpty()
                    ?: false))
            recycler?.scrollToPosition(0)
        }
    }

    /**
     * Both rank and score must be positive. For example, rank 0 with score 50 only logs rankText.
     * A missing first item gives an empty icon.
     */
    private fun showOwnActivityRank(own: BiliLiveMobileRank.Own?,
                                    float: BiliLiveActivityRank.LiveActivityRankItem?) {
        val icon = float?.coinUrl?.src ?: ""
        if ((own?.rank ?: 0) > 0 && (own?.score ?: 0L) > 0L) {
            showOwnRankText(own?.score ?: 0L, own?.rankText, icon)
        } else {
            log(own?.rankText)
        }
    }

    override fun getRoomId(): String {
        return "activitytab"
    }

    override fun getRoomTabName(): String {
        return "room_activitytab_login_click"
    }

    override fun getSubTabName(): String = "room_activitytab_myrank_click"

    /**
     * An empty icon skips image loading, so myIcon keeps whatever image it already had.
     */
    private fun showOwnRankText(score: Long, rankTitle: String?, icon: String?) {
        bottomLayout?.visibility = View.VISIBLE
        descLayout?.visibility = View.VISIBLE
        descText?.visibility = View.GONE
        myIcon?.visibility = View.VISIBLE
        actionLayout?.visibility = View.VISIBLE
        actionDesc?.setText(R.string.live_msg_seven_rank_go_feed)
        feedNum?.setCompoundDrawables(null, null, null, null)
        feedNum?.text = score.toString()
        rankNum?.text = rankTitle
        if (!icon.isNullOrEmpty()) {
            ImageLoader.getInstance().loadImage(icon, myIcon)
        }
        actionLayout?.setOnClickListener {
            openFeedTab()
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        // The new first page comes back through opRankData to rankObserver, where isFirstPage
        // makes it replace the list.
        tabViewModel.opRankLoadHelper.refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The observer was registered with the fragment as owner, which outlives its view.
        // Removing it here stops results reaching a destroyed recycler.
        tabViewModel.opRankData.removeObserver(rankObserver)
    }
}
