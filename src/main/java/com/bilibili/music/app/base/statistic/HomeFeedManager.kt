/*
 * Reports home-feed show and click events to the statistics channel under task id 001255. Callers
 * set the page name and the enabled flag first: every event carries the current page name, and
 * exposure reports are dropped while disabled, though click reports ignore the flag. Exposure is
 * deduplicated by module id in a shared list that lasts until clearExposedModules empties it. Each
 * public report builds a HomeEvent through showEvent or clickEvent, and sendEvent flattens it into
 * seven URI-encoded strings in a fixed order.
 */
package com.bilibili.music.app.base.statistic

import android.app.Application
import android.net.Uri
import com.bilibili.commons.StringUtils
import com.bilibili.lib.infoeyes.InfoEyesManager
import com.bilibili.music.app.base.utils.MusicPreferences
import com.bilibili.music.app.context.MusicContext
import com.bilibili.music.app.domain.home.v2.AdBannerItem
import com.bilibili.music.app.domain.home.v2.HomePageV2
import com.bilibili.music.app.domain.home.v2.SectionItem
import com.bilibili.music.app.domain.home.v2.ViewItem
import tv.danmaku.android.log.BLog

object HomeFeedManager {
    /**
     * Ids of modules already reported as shown. Tab and module exposure share this list, so an id
     * recorded by one suppresses the other.
     */
    private val hasFeedExposeModules by lazy { ArrayList<Int>() }
    private var pageName = ""
    private var enabled = false

    fun clearExposedModules() {
        getHasFeedExposeModules2().clear()
    }

    fun setPageName(pageName: String) {
        this.pageName = pageName
    }

    fun setEnabled(enable: Boolean) {
        enabled = enable
    }

    fun reportBannerClick() {
        // Banner clicks use the banner type name as both title and type, with index 0.
        clickEvent(pageName, HomePageV2.Type.BANNER.name, HomePageV2.Type.BANNER.name, 0.toString())
    }

    fun reportTabClick(tab: String) {
        clickEvent(pageName, tab, HomePageV2.Type.TAB.name, 0.toString())
    }

    fun reportItemClick(title: String, type: String, index: Int) {
        clickEvent(pageName, title, type, index.toString())
    }

    fun reportTabsExposed(tabs: Array<String>, module: ViewItem) {
        if (!enabled) {
            return
        }
        // The id is recorded before any tab is reported, so a second call for the same module
        // sends nothing. Each tab gets its own show event with index 0.
        if (!getHasFeedExposeModules2().contains(module.id)) {
            getHasFeedExposeModules2().add(module.id)
            tabs.forEach { title ->
                showEvent(pageName, title, HomePageV2.Type.TAB.getName(), 0.toString())
            }
        }
    }

    fun reportModuleExposed(module: ViewItem) {
        if (!enabled) {
            return
        }
        if (!getHasFeedExposeModules2().contains(module.id)) {
            var index = 0
            var title = ""
            var type = ""
            // Types other than the three listed still mark the id and report a show event with
            // empty title and type and index 0.
            when (module.type) {
                HomePageV2.Type.BANNER -> {
                    title = HomePageV2.Type.BANNER.name
                    type = HomePageV2.Type.BANNER.name
                }
                HomePageV2.Type.AD_BANNER -> {
                    module as AdBannerItem
                    index = module.index
                    title = module.title
                    type = module.type.getName()
                }
                HomePageV2.Type.SECTION -> {
                    module as SectionItem
                    index = module.index
                    title = module.title
                    // Sections report type2 rather than type.
                    type = module.type2.getName()
                }
                else -> {}
            }
            getHasFeedExposeModules2().add(module.id)
            showEvent(pageName, title, type, index.toString())

        }
    }

    private fun showEvent(page: String, title: String, type: String, index: String) {
        sendEvent(HomeEvent(
                event_id = "home_show",
                page = page,
                title = title,
                type = type,
                index = index
        ))
    }

    private fun clickEvent(page: String, title: String, type: String, index: String) {
        sendEvent(HomeEvent(
                event_id = "home_click",
                page = page,
                title = title,
                type = type,
                index = index
        ))
    }

    private fun sendEvent(homeEvent: HomeEvent) {
        // The order of this list fixes which report argument each field lands in. showEvent and
        // clickEvent never set from or source, so those two go out empty.
        listOf(
                homeEvent.getEvent_id(),
                homeEvent.getFrom(),
                homeEvent.getPage(),
                homeEvent.getSource(),
                homeEvent.getTitle(),
                homeEvent.getType(),
                homeEvent.getIndex()
        ).apply {
            // Uri.encode escapes characters such as the pipe that separates fields in the log line
            // below.
            val encoded = this.map { item ->
                Uri.encode(item)
            }.toTypedArray()
            BLog.d("HomeFeedManager", "taskId: 001255 \n encoded: ${StringUtils.join(encoded, "|")}")
            val context: Application = MusicContext.ensureTracker().application
            // 拦截单测环境
            if (!context.packageName.contains("mockapp")) {
                InfoEyesManager.getInstance()
                        .report(MusicPreferences.isTestEnvironment(),
                                "001255",
                                encoded[0],
                                encoded[1],
                                encoded[2],
                                encoded[3],
                                encoded[4],
                                encoded[5],
                                encoded[6]
                        )
            }
        }
    }

    private fun getHasFeedExposeModules2(): ArrayList<Int> {
        return hasFeedExposeModules
    }
}
