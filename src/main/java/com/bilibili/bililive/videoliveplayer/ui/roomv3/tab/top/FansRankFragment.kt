/*
 * Shows a paged ranking of fan-medal holders in a live room tab, plus a bottom card about the
 * viewer's own medal. onViewCreated registers the row factories, clears tabViewModel.fansRankData
 * and observes it. Refresh and load-more both go through fansRankLoadHelper, and each result comes
 * back into rankObserver as a (rank, error) pair. rankObserver uses isFirstPage and isHasNext to
 * decide whether rows are replaced, appended or swapped for an empty view. The observer registered
 * in onViewCreated is removed in onDestroyView.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.top

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import app.player.GuardResources
import app.player.ResourceIds6.Strings
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.skadapter.StatusViewAdapter
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomTabInfo
import com.bilibili.norraria.videoliveplayer.net.beans.rank.BiliLiveMedalRank
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.bililive.videoliveplayer.ui.live.helper.LiveTextFormatter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAchievementLevel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAnchorUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.roomIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.screenStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.reportTaskEvent
import com.bilibili.norraria.videoliveplayer.utils.GuardSkinBitmaps

/**
 *  粉丝team排行榜
 */
class FansRankFragment : BaseRoomLiveRankFragment() {
    companion object {
        /**
         * Stores the sub-tab info in the arguments Bundle, which survives fragment recreation; a
         * null info is stored as it is.
         */
        fun newInstance(info: NorraRiaRoomTabInfo.LiveSubTabInfo?): FansRankFragment {
            val fragment = FansRankFragment()
            val args = Bundle()
            args.putParcelable("KEY_SUB_TAB_INFO", info)
            fragment.arguments = args
            return fragment
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler?.adapter = adapter
        // Any mode other than the vertical thumbnail counts as dialog display, and both row
        // factories receive this flag.
        val inDialog = getScreenMode(rootViewModel) != PlayerScreenMode.VERTICAL_THUMB
        adapter.registerFactories(
                MedalRankViewHolder.MedalRankFactory(inDialog, this::showNameCard,
                        { generateColor ->
                            val v = getAchievementLevel(rootViewModel.roomData)
                            // The achievement level is read each time a row asks for a border, not
                            // once at registration; generateColor is the guard level passed in by
                            // MedalRankViewHolder.
                            return@MedalRankFactory GuardSkinBitmaps.getGuardBitmap(v, generateColor, resources)
                        }))
        adapter.registerFactories(RankDescViewHolder.Factory(inDialog))
        adapter.setLoadMoreEnabled(false)
        adapter.setLoadMoreListener {
            tabViewModel.fansRankLoadHelper.loadNext()
        }
        // Clearing the value before observing keeps an older result from being replayed into this
        // new adapter; the null it delivers is skipped by it?.also.
        tabViewModel.fansRankData.setValue(null)
        tabViewModel.fansRankData.observe(this, "LiveRoomFansRankFragmentV3", rankObserver)
    }

    override fun onRefresh() {
        super.onRefresh()
        //下拉刷新
        tabViewModel.fansRankLoadHelper.refresh()
    }

    override fun getRoomId(): String = "fanstab"
    override fun getRoomTabName(): String = "room_fanstab_login_click"
    override fun getSubTabName(): String = "room_fanstab_honorgift_click"
    override fun shouldShowFeed(): Boolean = true

    override fun showNameCard(uid: Long) {
        super.showNameCard(uid)
        tabViewModel.reportTaskEvent("room_fanstab_im_click")
    }

    /**
     * The data half and the error half of the pair are checked separately, so a pair that carries
     * both runs both branches.
     */
    private val rankObserver = Observer<Pair<BiliLiveMedalRank?, Throwable?>> {
        it?.also {
            //对于刷新和loadmore过程来说，都会触发当前observer回调
            finishRefreshing()
            it.first?.also {
                if (tabViewModel.fansRankLoadHelper.isFirstPage) {
                    this.showMedalRank(it.medal, it.own)
                }
                // Rows are bound unless this is a first page with an empty list; a null list still
                // reaches setFirstPage or appendPage. Example: a first page with list=[] shows the
                // medal state and returns, so the footer check never runs.
                if (it.list == null || it.list.isNotEmpty() || !tabViewModel.fansRankLoadHelper.isFirstPage) {
                    if (tabViewModel.fansRankLoadHelper.isFirstPage) {//第一次拉取等价于刷新
                        adapter.setFirstPage(it.list, tabViewModel.fansRankLoadHelper.isHasNext)
                        recycler?.scrollToPosition(0)
                    } else {
                        adapter.appendPage(it.list, tabViewModel.fansRankLoadHelper.isHasNext)
                    }
                } else {
                    this.updateMedalState(it.medal, it.own)
                    return@Observer
                }
                // The document footer is added only after the last page and only when at least one
                // rank row exists.
                if (!tabViewModel.fansRankLoadHelper.isHasNext && adapter.getItemsOfType(BiliLiveMedalRank.LiveMedalRankItem::class.java).isNotEmpty()) {
                    subTabInfo?.document?.also { document ->
                        adapter.appendItem(document, true)
                    }
                }
            }
            // On an error, the empty view appears only if no rank rows are loaded, so a failed
            // load-more keeps the rows already shown.
            if (it.second != null) {//空的，loadError的时候
                if (adapter.getItemsOfType(BiliLiveMedalRank.LiveMedalRankItem::class.java).isEmpty()) {
                    loadEmptyTips(Strings.live_msg_fans_medal_unwear)
                    adapter.showEmptyView()
                }
            }
        }
    }

    private fun showMedalRank(medal: BiliLiveMedalRank.LiveMedalInfo?, own: BiliLiveMedalRank.LiveMedalRankOwn?) {
        if (!rootViewModel.roomData.isLogin.value) {
            return
        }
        // && binds tighter than ||: the card is hidden when the medal has status 0 or own is
        // missing. Otherwise a positive rank shows the own medal card, and a rank of 0 or less
        // shows the send-gift prompt.
        if (medal != null && medal.status == 0
                || own == null) {
            bottomLayout?.visibility = View.GONE
        } else {
            if (own.rank > 0) {
                showMyMedalCard(own.color, own.medalName, own.level, own.rankText, own.targetId)
            } else {
                markDetached()
            }
        }
    }

    /**
     * Runs only for an empty first page, and the empty view is shown in both branches.
     */
    private fun updateMedalState(medal: BiliLiveMedalRank.LiveMedalInfo?, own: BiliLiveMedalRank.LiveMedalRankOwn?) {
        if (medal != null && medal.status == 0) {
            loadEmptyTips(Strings.live_room_msg_fans_medal_off)
            descLayout?.visibility = View.GONE
        } else {
            loadEmptyTips(Strings.live_msg_fans_medal_unwear)
            bottomLayout?.visibility = View.VISIBLE
            // A null own counts as rank 0 here, so a logged-in viewer gets the send-gift prompt,
            // whereas showMedalRank hides the card.
            if (rootViewModel.roomData.isLogin.value && (own?.rank ?: 0) <= 0) {
                markDetached()
            } else if (rootViewModel.roomData.isLogin.value && own != null) {
                showMyMedalCard(own.color, own.medalName, own.level, own.rankText, own.targetId)
            }
        }
        adapter.showEmptyView()
    }

    /**
     * True when the viewer's uid equals the anchor's uid; in that case both card methods return
     * early.
     */
    private fun markAttached(): Boolean = getUid(rootViewModel.roomData) == getAnchorUid(rootViewModel.roomData)

    /**
     * Reports a show event on each call that passes the early return.
     */
    private fun markDetached() {
        if (markAttached()) {
            return
        }
        bottomLayout?.visibility = View.VISIBLE
        descText?.visibility = View.VISIBLE
        descText?.setText(Strings.live_msg_fans_unfeed)
        actionLayout?.visibility = View.VISIBLE
        actionDesc?.setText(Strings.live_msg_fans_go_feed)

        descLayout?.visibility = View.GONE
        actionLayout?.setOnClickListener {
            openFeedTab()
        }
        LiveEventReporter.reportCommonEvent("room_fanstab_sendgift_show",
                buildReporterMap(tabViewModel, roomIdParams, screenStatusParams))
    }

    private fun showMyMedalCard(medalColor: Int?, medalName: String?, medalLevel: Int?, rankText: String?, medalTargetId: Long) {
        if (markAttached()) {
            return
        }
        bottomLayout?.visibility = View.VISIBLE
        descLayout?.visibility = View.VISIBLE
        descText?.visibility = View.GONE
        actionLayout?.visibility = View.GONE
        feedTitle?.setText(Strings.live_msg_fans_my_medal)
        feedNum?.visibility = View.GONE
        myIcon?.visibility = View.INVISIBLE
        feedMedal?.visibility = View.VISIBLE
        rankNum?.text = rankText
        // The medal span is drawn only when colour, level and a non-empty name are all present;
        // otherwise feedMedal keeps its earlier text.
        if (medalColor != null && medalName != null && medalName.isNotEmpty() && medalLevel != null) {
            LiveTextFormatter.setSpannedText(feedMedal, medalColor, medalName,
                    medalLevel, GuardResources.paddingSmall, GuardResources.paddingTiny, medalTargetId)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the observe call in onViewCreated, so a recreated view does not leave a
        // second observer on fansRankData.
        tabViewModel.fansRankData.removeObserver(rankObserver)
    }
}
