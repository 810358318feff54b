package com.bilibili.lib.fasthybrid.container

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.bilibili.lib.fasthybrid.FastHybridManager
import com.bilibili.lib.fasthybrid.JumpParam
import com.bilibili.lib.fasthybrid.SmallAppRouter
import com.bilibili.lib.fasthybrid.packages.SATabBar
import com.bilibili.lib.fasthybrid.uimodule.widget.TabBarWidget
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

/**
 * The page container of a small app's tab pages: the app's tab bar (from the page's configuration)
 * at the bottom or the top of the page; choosing a tab shows its page here.
 */
class TabContainerActivity : AppContainerActivity(), TabPageContainer {

    private var tabBar: SATabBar? = null
    private var tabBarWidget: TabBarWidget? = null
    private val subscriptions = CompositeSubscription()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = currentPage ?: return
        subscriptions.add(FastHybridManager.loadPageConfig(appInfo, page.pagePath)
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeLogged("tab_container_page_config") { config ->
                    config.tabBar?.let { showTabBar(it, config.tabIndex) }
                })
    }

    private fun showTabBar(bar: SATabBar, selectedIndex: Int) {
        tabBar = bar
        val widget = TabBarWidget(this)
        val gravity = if (bar.position == SATabBar.POSITION_TOP) Gravity.TOP else Gravity.BOTTOM
        root.addView(widget, 1, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, gravity))
        widget.updateTabBar(bar, selectedIndex)
        subscriptions.add(widget.tabSelectedObservable.subscribeLogged("tab_container_select") { (_, index) ->
            val url = SmallAppRouter.buildAppletUri((tabBar ?: bar).list[index].pagePath, appInfo.clientID, appInfo.isGame)
            JumpParam.CREATOR.parse(url)?.let { showPage(it) }
        })
        tabBarWidget = widget
    }

    override fun getTabUrls(): Array<String> = tabBar?.list?.map { it.pagePath }?.toTypedArray() ?: arrayOf()

    override fun navigateToTab(jumpParam: JumpParam, tabIndex: Int) {
        showPage(jumpParam)
        val index = if (tabIndex >= 0) tabIndex else tabBar?.list?.indexOfFirst { jumpParam.pagePath == it.pagePath } ?: -1
        if (index >= 0) {
            tabBarWidget?.selectTab(index, false)
        }
    }

    override fun isTabPage(): Boolean {
        val page = currentPage ?: return false
        return tabBar?.inTab(page.pagePath) ?: false
    }

    override fun getTabBarKey(): String = tabBar?.position ?: ""

    override fun setTabBarVisible(visible: Boolean, animate: Boolean) {
        val widget = tabBarWidget ?: return
        widget.animate().cancel()
        if (animate) {
            if (visible) {
                widget.alpha = 0f
                widget.visibility = View.VISIBLE
            }
            widget.animate().alpha(if (visible) 1f else 0f).withEndAction {
                widget.visibility = if (visible) View.VISIBLE else View.GONE
            }.start()
        } else {
            widget.alpha = 1f
            widget.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun updateTabBar(bar: SATabBar) {
        tabBar = bar
        tabBarWidget?.updateTabBar(bar, tabBarWidget?.currentSelected ?: -1)
    }

    override fun onDestroy() {
        subscriptions.clear()
        super.onDestroy()
    }
}
