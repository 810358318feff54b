/*
 * Shows a live room's fan ranking or its fight data in one RecyclerView. When the fragment becomes
 * visible, or the user pulls to refresh, it first asks the server whether the room is fighting.
 * The returned status then picks a second request, either for fight data or for the fan rank list.
 * Each result is bound to its own adapter, created on first use and swapped into the RecyclerView.
 * Empty results and errors replace the list with tips only when the adapter in question has no
 * rows. All callbacks report themselves cancelled once the fragment is destroyed or detached.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.club

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import app.player.FansFightAdapter
import app.player.FansRankAdapter
import app.player.R
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaFightStatus
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomFansFight
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomFansRank
import com.bilibili.norraria.videoliveplayer.ui.bindFragmentView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.BaseRefreshFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.user.card.LiveRoomCardViewModel
import com.bilibili.okretro.ApiCallback
import tv.danmaku.bili.widget.LoadingImageView
import tv.danmaku.bili.widget.swiperefresh.SwipeRefreshLayout

class LiveLoveClubFragment : BaseRefreshFragment() {

    /**
     * Both views are bound from the fragment's view, so they can only be touched once the content
     * view exists.
     */
    private val mRecyclerView: RecyclerView by bindFragmentView(R.id.recycler)
    private val mLoadingImageView: LoadingImageView by bindFragmentView(R.id.loading_view)

    /**
     * Every request reads this room id; it stays 0 until onViewCreated copies it from the room
     * data.
     */
    private var roomId: Long = 0
    /**
     * Both adapters stay null until the first non-empty result of their kind arrives, then are
     * reused on every later refresh.
     */
    private var rankAdapter: FansRankAdapter? = null
    private var fightAdapter: FansFightAdapter? = null

    /**
     * Worked out once on first use and never updated, so a later screen-mode change does not reach
     * the adapters or the tip colour; true for every mode except VERTICAL_THUMB.
     */
    private val isInDialog: Boolean by lazy {
        getScreenMode(rootViewModel) != PlayerScreenMode.VERTICAL_THUMB
    }

    override fun createContentView(inflater: LayoutInflater, layout: SwipeRefreshLayout, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bili_app_fragment_live_love_club_v3, layout, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        roomId = rootViewModel.roomData.getRoomId()

        // When the fragment is not in VERTICAL_THUMB mode, the loading tips are drawn in white.
        if (isInDialog) {
            mLoadingImageView.loadingTips.setTextColor(Color.WHITE)
        }
    }

    override fun onVisibilityChanged(isVisibleToUser: Boolean) {
        super.onVisibilityChanged(isVisibleToUser)
        // Becoming visible starts the refresh indicator itself and then runs the same status
        // request that onRefresh uses.
        if (isVisibleToUser) {
            startRefreshing()
            loadRoomFightStatus()
        }
    }

    override fun onRefresh() {
        loadRoomFightStatus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun loadRoomFightStatus() {
        // First step of the load chain: the fight status picks which data request follows, and
        // refreshing is only finished by that later request or by an error here.
        LiveApiClient.getInstance().isRoomFighting(roomId, object : ApiCallback<NorraRiaFightStatus>() {
            override fun isCancel(): Boolean {
                // Marks the callback cancelled once the fragment is destroyed or detached.
                return isDestroyed || isDetached
            }

            override fun onDataSuccess(bean: NorraRiaFightStatus?) {
                bean?.let {
                    loadTabContent(it.status)
                }
            }

            // A failed status request ends refreshing and shows the error state only when the list
            // has no rows yet.
            override fun onError(t: Throwable) {
                finishRefreshing()
                updateEmptyState()
            }
        })
    }

    private fun loadTabContent(status: Int) {
        // For example, status 1 leads to getRoomFightRank and the fight adapter, and status 0
        // leads to getRoomFansRank and the rank adapter.
        when (status) {
            1 -> {
                // 1: 战斗状态
                loadFightData()
            }
            0 -> {
                // 0: 默认状态
                loadFansRank()
            }
        }
    }

    private fun loadFansRank() {
        LiveApiClient.getInstance().getRoomFansRank(roomId, object : ApiCallback<List<NorraRiaRoomFansRank>>() {
            override fun isCancel(): Boolean {
                return isDestroyed || isDetached
            }

            override fun onDataSuccess(bean: List<NorraRiaRoomFansRank>?) {
                // Refreshing and the loading animation are stopped before binding, so an empty
                // result can still show its empty tips.
                finishRefreshing()
                mLoadingImageView.stopLoading()
                bindRankList(bean)
            }

            override fun onError(t: Throwable) {
                finishRefreshing()
                updateEmptyState()
            }
        })
    }

    private fun bindRankList(rankList: List<NorraRiaRoomFansRank>?) {
        // An empty result keeps old rows: with 5 ranks already shown, the list stays as it was;
        // with no adapter, itemCount counts as 0 and the empty tips appear.
        if (rankList == null || rankList.isEmpty()) {
            if (rankAdapter?.itemCount ?: 0 <= 0) {
                mRecyclerView.visibility = View.GONE
                mLoadingImageView.setTipsText(R.string.live_love_club_empty_tips)
                mLoadingImageView.showEmptyTips()
            }
            return
        }

        if (rankAdapter == null) {
            // A tap on a user opens that user's card through the card view model, passing the
            // "youaitab" tag.
            rankAdapter = FansRankAdapter(isInDialog, object : FansRankAdapter.OnUserClickListener {
                override fun onUserClick(uid: Long) {
                    rootViewModel.getViewModel<LiveRoomCardViewModel>().loadUserCardInfo(uid, "youaitab")
                }
            })
        }
        mRecyclerView.visibility = View.VISIBLE
        // Attached when the RecyclerView has no adapter or another one, for example a new
        // rankAdapter, the view created again or the room status changed.
        if (mRecyclerView.adapter !== rankAdapter) {
            mRecyclerView.adapter = rankAdapter
        }
        // The adapter only ever gets a non-null, non-empty list here.
        rankAdapter?.setRanks(rankList)
    }

    private fun loadFightData() {
        LiveApiClient.getInstance().getRoomFightRank(roomId, object : ApiCallback<NorraRiaRoomFansFight>() {
            override fun isCancel(): Boolean {
                return isDestroyed || isDetached
            }

            override fun onDataSuccess(bean: NorraRiaRoomFansFight?) {
                finishRefreshing()
                mLoadingImageView.stopLoading()
                bindFightData(bean)
            }

            override fun onError(t: Throwable) {
                finishRefreshing()
                updateEmptyState()
            }
        })
    }

    private fun bindFightData(fight : NorraRiaRoomFansFight?) {
        // A null fight result is handled like an empty rank list: existing fight rows stay, and
        // the empty tips show only when there are none.
        if (fight == null) {
            if (fightAdapter?.itemCount ?: 0 <= 0) {
                mRecyclerView.visibility = View.GONE
                mLoadingImageView.setTipsText(R.string.live_love_club_empty_tips)
                mLoadingImageView.showEmptyTips()
            }
            return
        }

        if (fightAdapter == null) {
            // The adapter is built once, with the fragment's context and the isInDialog flag.
            fightAdapter = FansFightAdapter(context, isInDialog)
        }
        mRecyclerView.visibility = View.VISIBLE
        if (mRecyclerView.adapter !== fightAdapter) {
            mRecyclerView.adapter = fightAdapter
        }
        fightAdapter?.setFightData(fight)
    }

    /**
     * Checks whichever adapter is attached now; with no adapter the count is 0, so the list is
     * hidden and the error view is shown.
     */
    private fun updateEmptyState() {
        if (mRecyclerView.adapter?.itemCount ?: 0 <= 0) {
            mRecyclerView.visibility = View.GONE
            mLoadingImageView.showError()
        }
    }
}
