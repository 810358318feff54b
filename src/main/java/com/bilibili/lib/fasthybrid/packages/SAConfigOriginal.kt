/*
 * Holds the settings read from an app's app.json and turns them into a checked SAConfig. fastjson
 * builds it through fromJson, which fills in every absent field with a default. verifyConfig then
 * throws if no usable page remains, drops pages whose files are missing and normalizes their
 * paths. It also trims or discards the tab bar, and merges each page's own settings over the
 * window defaults. It rewrites the pages and tabBar fields of this object in place before building
 * the result.
 */
package com.bilibili.lib.fasthybrid.packages

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import java.io.File
import tv.danmaku.android.log.BLog

@Keep
data class SAConfigOriginal(
        var pages: List<SAPageConfigOriginal> = emptyList(),
        var window: SAPageConfig = SAPageConfig.getDefault(),
        var networkTimeout: SATimeoutConfig = SATimeoutConfig.DEFAULT,
        var debug: Boolean = false,
        var tabBar: SATabBar? = null,
        var rendersPath: List<String> = emptyList(),
        var navigateToMiniProgramAppIdList: List<String> = emptyList()
) {
    companion object {
        /** How an app's app.json is read: what it leaves out keeps its default. */
        @JvmStatic
        @JSONCreator
        fun fromJson(@JSONField(name = "pages") pages: List<SAPageConfigOriginal>?,
                     @JSONField(name = "window") window: SAPageConfig?,
                     @JSONField(name = "networkTimeout") networkTimeout: SATimeoutConfig?,
                     @JSONField(name = "debug") debug: Boolean?,
                     @JSONField(name = "tabBar") tabBar: SATabBar?,
                     @JSONField(name = "rendersPath") rendersPath: List<String>?,
                     @JSONField(name = "navigateToMiniProgramAppIdList") navigateToMiniProgramAppIdList: List<String>?) =
                SAConfigOriginal(pages ?: emptyList(), window ?: SAPageConfig.getDefault(),
                        networkTimeout ?: SATimeoutConfig.DEFAULT, debug ?: false, tabBar,
                        rendersPath ?: emptyList(), navigateToMiniProgramAppIdList ?: emptyList())
    }

    /**
     * 这里会根据目前整个配置里的pages和window配置，和限制做一些补偿
     */
    fun verifyConfig(originalAppDir: File, tempRoot: String): SAConfig {
        // Rejects an app.json with no pages at all before any file checks run.
        if (pages.isEmpty()) throw IllegalArgumentException("package app json invalid, empty pages")

        // Only logs; the default window that fromJson supplied stays in use for every page.
        if (window == SAPageConfig.getDefault())
            SmallAppReporter.logWarning("verifyConfig", "window config not find, use default").also { BLog.w("fastHybrid", "window config not find, use default") }
        if (networkTimeout == SATimeoutConfig.DEFAULT) {
            BLog.w("fastHybrid", "networkTimeout config not find, use default")
        }
        // Keeps a page only if its path is non-empty and names an existing file under
        // originalAppDir, e.g. "pages/index" is checked as dir + "/pages/index". The kept entries
        // are then edited in place: "pages/home/" becomes "/pages/home".
        pages = pages
                .filter {
                    it.path.isNotEmpty() && File(if (it.path.startsWith("/")) {
                        originalAppDir.absolutePath + it.path
                    } else {
                        originalAppDir.absolutePath + "/" + it.path
                    }).exists()
                }.map {
                    if (!it.path.startsWith("/")) {
                        it.path = "/" + it.path
                    }
                    // Strips just one trailing slash.
                    if (it.path.endsWith("/")) {
                        it.path = it.path.substring(0, it.path.length - 1)
                    }
                    it
                }
        pages.let {
            // Checked again because the filter can remove every page even when app.json listed
            // some.
            if (it.isEmpty()) throw IllegalArgumentException("package app json invalid, empty pages")
        }
        tabBar?.let { bar ->
            //经模索，tab最少也是2个
            val list = bar.list
            // A tab bar with a null list or fewer than two entries is discarded.
            if (list != null && list.size > 1) {
                // An unknown position falls back to bottom.
                if (!SATabBar.POSITIONS.contains(bar.position)) {
                    bar.position = SATabBar.POSITION_BOTTOM
                }
                // Every tab is converted before trimming, so tabs past the fifth are converted
                // too.
                list.forEach { it.convertPath(tempRoot) }
                // Keeps at most the first five tabs, e.g. seven tabs leave tabs 0 to 4.
                bar.list = list.subList(0, if (list.size < 5) list.size else 5)
            } else {
                //不足2个tab时舍弃
                tabBar = null
            }
        }
        return SAConfig(pages.map {
            // Position of the first tab whose pagePath equals the normalized page path; -1 when
            // there is no tab bar or no match.
            val index = tabBar?.list?.indexOfFirst { tab -> tab.pagePath == it.path }
                    ?: -1
            SAPageConfig(it.path,
                    if (it.hasNavigationBar == null) {
                        // A page with no setting of its own shows a navigation bar if it is a tab
                        // page or if the window default asks for one.
                        index != -1 || window.hasNavigationBar
                    } else {
                        // An explicit false is overridden when the page is also a tab, so tab
                        // pages always get a navigation bar.
                        it.hasNavigationBar!! || index != -1
                    },
                    it.navigationBarTitleText
                            ?: window.navigationBarTitleText,
                    it.navigationBarBackgroundColor
                            ?: window.navigationBarBackgroundColor,
                    it.navigationBarTextStyle
                            ?: window.navigationBarTextStyle,
                    it.backgroundColor
                            ?: window.backgroundColor, it.enablePullDownRefresh
                    ?: window.enablePullDownRefresh, it.enableScrollEvent
                    ?: window.enableScrollEvent, it.onReachBottomDistance
                    ?: window.onReachBottomDistance, it.disableScroll
                    ?: window.disableScroll).apply {
                inTab = index != -1
                tabIndex = index
                // Index within the filtered page list, not within app.json.
                pageIndex = pages.indexOf(it)
                // Shares the checked tab bar, or null if it was discarded above.
                tabBar = this@SAConfigOriginal.tabBar
            }
        }.toMutableList(), window, networkTimeout, debug, tabBar, rendersPath.toMutableList(), navigateToMiniProgramAppIdList.toMutableList())
    }
}
