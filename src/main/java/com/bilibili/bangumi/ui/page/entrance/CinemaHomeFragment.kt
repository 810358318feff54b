/*
 * Shows the cinema home feed. On view creation and on every pull-to-refresh it fetches the home
 * page, wraps it with HomePageMapper on the main thread and hands it to the adapter's buildItems.
 * Paging is left entirely to the adapter. Visibility changes go to ForegroundMonitor2, and page
 * tracking identifies the screen by a fixed page name.
 */
package com.bilibili.bangumi.ui.page.entrance

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import app.player.ForegroundMonitor2
import app.player.HomeFlowConfig
import app.player.PageKeys
import app.player.PageTrackUtils
import app.player.TrackablePage
import com.bilibili.bangumi.common.rxutils.addTo
import com.bilibili.bangumi.data.page.cinema.CinemaRepository
import rx.android.schedulers.AndroidSchedulers

class CinemaHomeFragment : EntranceBaseFragment(), TrackablePage {
    private var pageTitle = ""

    override fun createAdapter(): HomeEntranceAdapter {
        return HomeEntranceAdapter(this, null, HomeFlowConfig.cinemaHome, 53, PageKeys.cinemaHome)
    }

    override fun loadMore() {
        adapter.loadMore()
    }

    override fun onViewCreated(view: RecyclerView?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadCinemaHome()
    }

    override fun onRefresh() {
        super.onRefresh()
        loadCinemaHome()
    }

    /**
     * The refresh indicator starts before the request, and both the success and failure paths end
     * it. On failure the error tips appear only when the adapter holds no items, so a failed
     * refresh keeps the earlier content on screen.
     */
    private fun loadCinemaHome() {
        setRefreshStart()
        hideErrorTips()
        // The subscription is added to the base fragment's subscriptions collection, and the page
        // is never loaded outside that collection.
        CinemaRepository.fetchHome().observeOn(AndroidSchedulers.mainThread()).map(HomePageMapper).subscribe({
            adapter.buildItems(it)
            setRefreshCompleted()
            reportLoadSuccess(view)
        }, {
            setRefreshCompleted()
            if (adapter.getDataCount() <= 0) {
                showErrorTips()
            }
            reportLoadFailure(view)
        }).addTo(subscriptions)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        ForegroundMonitor2.getInstance().onVisibilityChanged(this, isVisibleToUser)
    }

    override fun getPageName(): String {
        return "pgc.cinema-home.0.0.pv"
    }

    override fun getPageParams(): Bundle? {
        return null
    }

    /**
     * Returns the same HomeFlowConfig key that createAdapter passes to the adapter, so the adapter
     * and the page key match.
     */
    fun getPageKey(): String {
        return HomeFlowConfig.cinemaHome
    }

    override fun isTrackable(): Boolean {
        return PageTrackUtils.isTrackable(this)
    }


    companion object {

        @JvmStatic
        fun newInstance(): CinemaHomeFragment {
            return CinemaHomeFragment()
        }
    }
}
