/*
 * Tracks the banners in a live room's operation container, with at most one banner per level. In
 * landscape, banners of levels 200 and 100 are kept off the container in pendingBannerList. When
 * the screen switches back to thumb, changeToThumbScreen2 attaches them again. bannerList records
 * every banner added, whether it is attached or pending, and all duplicate and removal checks use
 * it. Each attach or detach passes the current maximum height from maxHeightHolder to the
 * container.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3

import app.player.LiveLog
import app.player.MaxHeightHolder
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.widget.Banner2
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.widget.LiveRoomOperationBannerContainer

class LiveRoomOperationManager(
    val activity: LiveRoomActivityV3,
    private val bannerContainer: LiveRoomOperationBannerContainer,
    private val maxHeightHolder: MaxHeightHolder
) : LogTagProvider {

    /**
     * Every tracked banner, including pending ones, in the order it was added.
     */
    private val bannerList = ArrayList<Banner2>()
    /**
     * Banners detached for landscape, waiting to be attached again on the thumb screen.
     */
    private val pendingBannerList = ArrayList<Banner2>(2)

    override val logTag get() = "LiveRoomOperationManager"

    fun changeToThumbScreen2() {
        // Pending banners are attached in list order. The list is then cleared so that a later
        // switch cannot attach them twice.
        pendingBannerList.forEach {
            bannerContainer.addBanner(it, maxHeightHolder.getMaxHeight())
        }
        pendingBannerList.clear()
        bannerContainer.onMaxVerticalHeightChanged(maxHeightHolder.getMaxHeight())
        LiveLog.logInfo(logTag) { "changeToThumbScreen()" }
    }

    fun changeToLandscapeScreen2() {
        // Only levels 200 and 100 are detached. Banners of any other level stay in the container
        // in landscape.
        removeBannerToBuffer(200)
        removeBannerToBuffer(100)
        bannerContainer.onMaxVerticalHeightChanged(maxHeightHolder.getMaxHeight())
        LiveLog.logInfo(logTag) { "changeToLandscapeScreen()" }
    }

    // Takes the banner off the container and keeps it to be re-added on thumb screen
    private fun removeBannerToBuffer(level: Int) {
        // If the container has no banner at this level, nothing is moved.
        val banner = bannerContainer.getBannerByLevel(level)
        banner?.let {
            bannerContainer.removeBanner(it, maxHeightHolder.getMaxHeight())
            pendingBannerList.add(it)
            LiveLog.logInfo(logTag) {
                "removeBannerFromViewAndAddToBuffer(), bannerLevel:$level"
            }
        }
    }

    /**
     * Returns the first match. addBanner rejects duplicate levels, so there is at most one.
     */
    fun findBannerByLevel(level: Int): Banner2? {
        bannerList.forEach {
            if (it.level == level) {
                return it
            }
        }
        return null
    }

    fun hasBannerAtLevel(level: Int): Boolean = findBannerByLevel(level) != null

    fun addBanner(banner: Banner2) {
        // A second banner of an already used level is dropped, and the existing one is kept.
        if (hasBannerAtLevel(banner.level)) {
            LiveLog.logInfo(logTag) { "addBanner, bannerLevel:" + banner.level + ", but it already in container" }
            return
        }
        // In landscape, these levels are only recorded. They are still added to bannerList so that
        // the duplicate check and the removal methods can see them.
        if (maxHeightHolder.isLandscape() && (banner.level == 200 || banner.level == 100)) {
            pendingBannerList.add(banner)
            bannerList.add(banner)
            LiveLog.logInfo(logTag) { "addBanner success in landscape orientation" }
            return
        }
        bannerContainer.addBanner(banner, maxHeightHolder.getMaxHeight())
        bannerList.add(banner)
        LiveLog.logInfo(logTag) { "addBanner immediately" }
    }

    // 根据BannerItem移除Banner
    fun removeBanner(banner: Banner2) {
        LiveLog.logInfo(logTag) { "removeBanner by bannerItem, bannerLevel: " + banner.level + ", contains:" + hasBannerAtLevel(banner.level) }
        if (hasBannerAtLevel(banner.level)) {
            bannerList.remove(banner)
            // Also removing it from the pending list means a banner removed in landscape is not
            // attached again on the thumb screen.
            pendingBannerList.remove(banner)
            bannerContainer.removeBanner(banner, maxHeightHolder.getMaxHeight())
        }
    }

    // 根据BannerLevel移除Banner
    fun removeBannerByLevel(bannerLevel: Int) {
        LiveLog.logInfo(logTag) { "removeBanner by bannerLevel, bannerLevel: $bannerLevel" }
        // An unknown level does nothing.
        val banner = findBannerByLevel(bannerLevel)
        banner?.let {
            removeBanner(banner)
        }
    }
}
