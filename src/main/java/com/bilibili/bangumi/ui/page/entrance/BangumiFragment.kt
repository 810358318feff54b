/*
 * Shows a home feed built only from the page data that BangumiHomeRepository.fetchHome returns. A
 * load runs in onViewCreated and again on each onRefresh. The result is observed on the main
 * thread, wrapped into a HomePage by HomePageMapper, and handed to the adapter's buildItems. Each
 * subscription is added to subscriptions. The nested BangumiFragmentFactory lets the router create
 * the fragment.
 */
package com.bilibili.bangumi.ui.page.entrance

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import app.player.ForegroundMonitor2
import app.player.HomeFlowConfig
import app.player.PageKeys
import app.player.PageTrackUtils
import app.player.TrackablePage
import com.bilibili.bangumi.common.rxutils.addTo
import com.bilibili.bangumi.data.page.entrance.HomePage
import com.bilibili.bangumi.data.page.entrance.HomeRecommendPage
import com.bilibili.bangumi.data.page.main.bangumi.BangumiHomeRepository
import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1

/**
 * 番剧: 只使用 Page 接口返回的数据
 */
@Suppress("MemberVisibilityCanBePrivate")
class  BangumiFragment : EntranceBaseFragment(), TrackablePage {

    fun getPageId(): String {
        return HomeFlowConfig.bangumiHome
    }

    override fun getPageName(): String {
        return "pgc.bangumi-home.0.0.pv"
    }

    override fun getPageParams(): Bundle? {
        return null
    }

    override fun isTrackable(): Boolean {
        return PageTrackUtils.isTrackable(this)
    }

    override fun loadMore() {
        adapter.loadMore()
    }

    //创建Adapter实例
    override fun createAdapter(): HomeEntranceAdapter {
        // Passes the same HomeFlowConfig.bangumiHome value that getPageId returns, together with 9
        // and PageKeys.bangumiHome.
        return HomeEntranceAdapter(this, null, HomeFlowConfig.bangumiHome, 9, PageKeys.bangumiHome)
    }

    override fun onViewCreated(view: RecyclerView?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadBangumiHome()
    }

    override fun onRefresh() {
        super.onRefresh()
        loadBangumiHome()
    }

    private fun loadBangumiHome() {
        hideErrorTips()
        setRefreshStart()
        // Both the success and failure branches call setRefreshCompleted, so every setRefreshStart
        // above is matched whichever way the request ends.
        BangumiHomeRepository.fetchHome()
                .observeOn(AndroidSchedulers.mainThread())
                .map(HomePageMapper)
                .subscribe({ page ->
                    adapter.buildItems(page)
                    setRefreshCompleted()
                    reportLoadSuccess(view)
                }, {
                    setRefreshCompleted()
                    // Error tips appear only when the adapter holds no items, so a failed refresh
                    // keeps the content already on screen.
                    if (adapter.getDataCount() <= 0) {
                        showErrorTips()
                    }

                    reportLoadFailure(view)
                })
                .addTo(subscriptions)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The super call runs before ForegroundMonitor2 is told the new visibility.
        ForegroundMonitor2.getInstance().onFragmentVisibleChanged(this, isVisibleToUser)
    }

    companion object {

        @JvmStatic
        fun newInstance(): BangumiFragment {
            return BangumiFragment()
        }
    }

    /**
     * The router's act ignores the request and always returns a new BangumiFragment.
     */
    class BangumiFragmentFactory : Action<Any> {
        fun createFragment(request: RouteRequest2?): Fragment {
            return newInstance()
        }

        override fun act(request: RouteRequest2?): Any {
            return createFragment(request)
        }

    }

    /**
     * Converts fetchHome's result into the HomePage that buildItems takes; a null recommendPage is
     * stored as null.
     */
    private object HomePageMapper : Func1<HomeRecommendPage?, HomePage> {
        override fun call(recommendPage: HomeRecommendPage?): HomePage {
            return HomePage().apply {
                this.recommendPage = recommendPage
            }
        }
    }

}
