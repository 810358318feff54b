/*
 * Wraps a RecommendType for a card's recommend entry. The companion keeps three shared presets
 * (hide, show, refresh-hide), and each getter returns the same instance on every call. copy gives
 * a separate instance with the same type, and nothing here changes recommendType after
 * construction.
 */
package com.bilibili.bplus.followingcard.card.baseCard.listener

/**
 * Setting of the card's recommend entry.
 */

class ListenerGroup(type: RecommendType) {

    var recommendType: RecommendType = type
        private set

    fun copy(): ListenerGroup {
        return ListenerGroup(recommendType)
    }

    companion object {

        private val hideSetting = ListenerGroup(RecommendType.HIDE)

        private val showSetting = ListenerGroup(RecommendType.SHOW)

        private val refreshHideSetting = ListenerGroup(RecommendType.REFRESH_HIDE)

        fun getHideSetting(): ListenerGroup {
            return hideSetting
        }

        fun getShowSetting(): ListenerGroup {
            return showSetting
        }

        fun getRefreshHideSetting(): ListenerGroup {
            return refreshHideSetting
        }
    }

}
