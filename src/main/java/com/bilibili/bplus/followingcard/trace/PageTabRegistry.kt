/*
 * Maps page tab names to preset CardActionListener settings, built once on first access into one
 * shared map. Each register call pairs one card setting group and one action setting group with
 * several tab names. getPageTabConfig returns a copy of the entry, so a caller can change its
 * listener without changing the shared one.
 */
package com.bilibili.bplus.followingcard.trace

import com.bilibili.bplus.followingcard.card.baseCard.listener.ActionListeners
import com.bilibili.bplus.followingcard.card.baseCard.listener.CardActionListener
import com.bilibili.bplus.followingcard.card.baseCard.listener.ListenerGroup

class PageTabRegistry {


    companion object {
        // lazy 使用了 synchronized 关键字保证线程安全
        val PageTabSettings: HashMap<String, CardActionListener> by lazy {
            // All tab names below are distinct; if one repeated, the later register call would
            // overwrite the earlier entry.
            val pageTabSettings = HashMap<String, CardActionListener>()

            // The "0" entry is the fallback in getPageTabConfig, and the !! there throws if it is
            // missing.
            register(pageTabSettings, ListenerGroup.getRefreshHideSetting(), ActionListeners.getHideSetting(),
                "0")

            register(pageTabSettings, ListenerGroup.getRefreshHideSetting(), ActionListeners.getShowUnfollowSetting(),
                "bangumi", "video", "sum", "feed_missless")

            register(pageTabSettings, ListenerGroup.getRefreshHideSetting(), ActionListeners.getShowFollowSetting(),
                "space", "livespace")

            register(pageTabSettings, ListenerGroup.getShowSetting(), ActionListeners.getHideSetting(),
                "promotion",
                "nologin")

            register(pageTabSettings, ListenerGroup.getHideSetting(), ActionListeners.getHideSetting(),
                "detail")

            register(pageTabSettings, ListenerGroup.getHideSetting(), ActionListeners.getShowUnfollowSetting(),
                "hot",
                "location",
                "city",
                "country",
                "surrounding",
                "feedsearch")

            register(pageTabSettings, ListenerGroup.getHideSetting(), ActionListeners.getShowFollowSetting(),
                "topic",
                "cos",
                "mytopic",
                "activity")

            pageTabSettings
        }

        /**
         * 获取页面对应的默认action，未知页面使用 "0" 的配置
         */
        @JvmStatic
        fun getPageTabConfig(pageTabValue: String): CardActionListener {
            // Example: "topic" copies its own entry; an unregistered name such as "xyz" misses and
            // copies the "0" entry instead.
            return PageTabSettings[pageTabValue]?.copy() ?: PageTabSettings["0"]!!.copy()
        }

        private fun register(
            pageTabSettings: HashMap<String, CardActionListener>,
            cardConfig: ListenerGroup,
            actionConfig: ActionListeners,
            vararg tabs: String
        ) {
            tabs.forEach {
                // Each tab gets its own CardActionListener holding its tab name, while every tab
                // in one call receives the same cardConfig and actionConfig values.
                pageTabSettings.put(it, CardActionListener(it, cardConfig, actionConfig))
            }
        }
    }
}
