/*
 * Builds a home feed from two requests made in order. BangumiDomesticRepository.fetchHome returns
 * the page. Then fetchDynamicList fetches cards for the wid taken from the page's first
 * fall-region module. applyCards puts those cards into that module and rebuilds the adapter from
 * the page. The wid field is shared state that loadMore later passes to loadDomesticPage. It stays
 * -1 until a page with a matching module and wids has loaded.
 */
package com.bilibili.bangumi.ui.page.entrance

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import app.player.ErrorReporter2
import app.player.ForegroundMonitor2
import app.player.HomeFlowConfig
import app.player.PageKeys
import app.player.PageTrackUtils
import app.player.TrackablePage
import com.bilibili.bangumi.common.rxutils.addTo
import com.bilibili.bangumi.data.page.entrance.BangumiUgcVideoV2
import com.bilibili.bangumi.data.page.entrance.CommonCard
import com.bilibili.bangumi.data.page.entrance.HomePage
import com.bilibili.bangumi.data.page.entrance.HomeRecommendPage
import com.bilibili.bangumi.data.page.entrance.RecommendModule
import com.bilibili.bangumi.data.page.main.domestic.BangumiDomesticRepository
import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

/**
 * 国创: 不仅要从 Page 接口获取数据, 还有从 Dynamic 接口获取数据, 并对 Dynamic 数据 loadMore
 */
@Suppress("MemberVisibilityCanBePrivate")
class  RecommendFragment : EntranceBaseFragment(), TrackablePage {

    // 设置国创动态请求接口使用
    private var wid = -1
    fun getPageId(): String {
        return HomeFlowConfig.gcHome
    }

    override fun getPageName(): String {
        return "pgc.gc-home.0.0.pv"
    }

    override fun getPageParams(): Bundle? {
        return null
    }

    override fun isTrackable(): Boolean {
        return PageTrackUtils.isTrackable(this)
    }

    override fun loadMore() {
        // Uses the wid set by the last page load, or -1 if no matching module or wid was found.
        adapter.loadDomesticPage(wid)
    }

    //创建Adapter实例
    override fun createAdapter(): HomeEntranceAdapter {
        // Passes the same HomeFlowConfig.gcHome value that getPageId returns, together with 16 and
        // PageKeys.gcHome.
        return HomeEntranceAdapter(this, null, HomeFlowConfig.gcHome, 16, PageKeys.gcHome)
    }

    override fun onViewCreated(view: RecyclerView?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadRecommendPage()
    }

    override fun onRefresh() {
        super.onRefresh()
        loadRecommendPage()
    }

    //加载所有的资源
    private fun loadRecommendPage() {
        hideErrorTips()
        setRefreshStart()
        // The success branch does not end the refresh itself. setRefreshCompleted runs in
        // applyCards after the dynamic request finishes, whether that request succeeds or fails.
        BangumiDomesticRepository.fetchHome()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 { page: HomeRecommendPage? ->
                    val moduleDynamic: RecommendModule? = findRecommendModule(page)
                    // 如果是国创默认第一组标签请求数据
                    wid = moduleDynamic?.wids?.firstOrNull()?.toInt() ?: -1
                    // wid is assigned first, because loadCards reads it for the request. For
                    // example, wids of [5, 8] make the request use 5.
                    loadCards(page)
                    // Success is reported once the page arrives, before the dynamic cards load,
                    // and even if that later request fails.
                    reportLoadSuccess(view)
                }, Action1 {
                    setRefreshCompleted()
                    if (adapter.getDataCount() <= 0) {
                        showErrorTips()
                    }
                    reportLoadFailure(view)
                }).addTo(subscriptions)
    }

    //加载 Dynamic 接口的卡片
    private fun loadCards(page: HomeRecommendPage?) {
        BangumiDomesticRepository.fetchDynamicList(wid, true, 0L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 { dynamicResponse: Pair<List<CommonCard?>, BangumiUgcVideoV2?> ->
                    adapter.setCbottom(if (dynamicResponse.second != null) dynamicResponse.second!!.cbottom else 0)
                    applyCards(page, dynamicResponse.first)
                }, Action1 {
                    // An empty list still builds the page and completes the refresh; the error is
                    // then reported.
                    applyCards(page, emptyList<CommonCard>())
                    ErrorReporter2.report(it)
                })
                .addTo(subscriptions)
    }
    
    private fun applyCards(page: HomeRecommendPage?, cards: List<CommonCard?>) {
        val moduleDynamic: RecommendModule? = findRecommendModule(page)
        // If the page has no fall-region module, the cards are dropped and the page is built as
        // fetched.
        moduleDynamic?.cardDisplayCount = cards.size
        moduleDynamic?.cards = cards

        // Wraps the page the same way BangumiFragment's HomePageMapper does before buildItems.
        val dddpage = HomePage()
        dddpage.recommendPage = page
        adapter.buildItems(dddpage)
        setRefreshCompleted()
    }
    
    //查找 Dynamic 样式的模块
    private fun findRecommendModule(page: HomeRecommendPage?): RecommendModule? {
        // Returns the first module whose style matches, or null for a null page or modules. It
        // runs on the same page both here and in loadRecommendPage, so both calls find the same
        // module.
        return page?.modules?.firstOrNull { module ->
            module?.style == HomeEntranceAdapter.getFallRegionStyle()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The super call runs before ForegroundMonitor2 is told the new visibility.
        ForegroundMonitor2.getInstance().onFragmentVisibleChanged(this, isVisibleToUser)
    }

    companion object {

        @JvmStatic
        fun newInstance(): RecommendFragment {
            return RecommendFragment()
        }
    }

    /**
     * The router's act ignores the request and always returns a new RecommendFragment.
     */
    class RecommendFragmentFactory : Action<Any> {
        fun createFragment(request: RouteRequest2?): Fragment {
            return newInstance()
        }

        override fun act(request: RouteRequest2?): Any {
            return createFragment(request)
        }

    }

}
