/*
 * Assembles the multitype on-demand player from five parts: a host view, an ordered list of
 * adapter classes, a controller switcher, a params source and a media handler list, all passed to
 * DemandPlayerFactory. Two of these are coupled. The params source, MultitypeConfigurator, stamps
 * each playlist's pageIndex with 11, and getMediaList registers MultitypeControllerAdapter under
 * that same key 11. Change both together or playlists and handler no longer match.
 */
package app.player

import android.app.Activity
import android.view.ViewGroup

import com.bilibili.multitypeplayer.player.video.adapters.MTDanmakuPlayerAdapter
import com.bilibili.multitypeplayer.player.video.adapters.MTMediaControllerAdapter
import com.bilibili.multitypeplayer.player.video.adapters.MTPlayerBasicPlayerAdapter
import com.bilibili.multitypeplayer.player.video.adapters.MTSwitchScreenPlayerAdapter
import com.bilibili.multitypeplayer.player.video.adapters.MTUpdateCoinStateAdapter
import com.bilibili.multitypeplayer.player.video.adapters.music.MTServiceBindAdapter
import com.bilibili.multitypeplayer.player.video.adapters.options.MTPlayerOptionsPlayerAdapter
import com.bilibili.multitypeplayer.player.video.adapters.support.MTNotsupportVideoAdapter

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter
import tv.danmaku.biliplayer.basic.adapter.ViewProvider
import tv.danmaku.biliplayer.context.controller.ControllerWidgetSwitcher
import tv.danmaku.biliplayer.demand.BaseBasicPlayerAdapter
import tv.danmaku.biliplayer.demand.DemandPlayerFactory
import tv.danmaku.biliplayer.demand.DemandPlayerView
import tv.danmaku.biliplayer.demand.DemandRootPlayerAdapter
import tv.danmaku.biliplayer.demand.PageSelectorPlayerAdapter
import tv.danmaku.biliplayer.demand.RetryTipsPlayerAdapter
import tv.danmaku.biliplayer.features.breakpoint.BreakPointPlayerAdapter
import tv.danmaku.biliplayer.features.coin.PayCoinsAdapter
import tv.danmaku.biliplayer.features.danmaku.DanmakuOptionsPlayerAdapterV2
import tv.danmaku.biliplayer.features.danmaku.DemandDanmakuPlayerAdapter
import tv.danmaku.biliplayer.features.danmaku.filter.DemandDanmakuBlockAdapter
import tv.danmaku.biliplayer.features.danmaku.socket.DemandDanmakuSocketAdapter
import tv.danmaku.biliplayer.features.error.FullScreenTipsAdapter
import tv.danmaku.biliplayer.features.freedata.FreeDataNetworkStatePlayerAdapter
import tv.danmaku.biliplayer.features.gesture.DemandGesturePlayerAdapter
import tv.danmaku.biliplayer.features.headset.HeadsetControlPlayAdapter
import tv.danmaku.biliplayer.features.lock.LockablePlayerAdapter
import tv.danmaku.biliplayer.features.login.LoginMonitorPlayerAdapter
import tv.danmaku.biliplayer.features.navigationbar.NaviHiderPlayerAdapter
import tv.danmaku.biliplayer.features.options.PlayerActionPlayerAdapter
import tv.danmaku.biliplayer.features.quality.BDQualitySwitchPlayerAdapter
import tv.danmaku.biliplayer.features.report.AnalysisAdapter
import tv.danmaku.biliplayer.features.report.ReportAdapter
import tv.danmaku.biliplayer.features.report.ReportV2Adapter
import tv.danmaku.biliplayer.features.screenshot.DemandScreenshotShareAdapter
import tv.danmaku.biliplayer.features.seek.PlayerThumbnailAdapter
import tv.danmaku.biliplayer.features.sleepmode.DemandSleepModeAdapter
import tv.danmaku.biliplayer.features.toast2.PlayerToastAdapter
import tv.danmaku.biliplayer.features.viewport.VideoViewportAdapter

class MultitypeDemandPlayerAdapter(activity: Activity?) : DemandPlayerFactory(activity) {
    /**
     * Builds the host view from the new player layout and passes controller_group as the container
     * id.
     */
    protected override fun createAdapterManager(): ViewProvider {
        return DemandPlayerView(this.activity, AppResources.Layouts.bili_app_player_view_new, AppResources.Ids.controller_group)
    }

    /**
     * Each call builds a new list of 35 adapter classes in a fixed order. The shared demand
     * adapters come first, the MT-prefixed multitype adapters follow VideoViewportAdapter, and
     * sleep mode and player actions come last. Adding or removing a player feature means editing
     * this list.
     */
    override fun getAdapterClasses(): List<Class<out PlayerAdapter>> {
        val adapters = ArrayList<Class<out PlayerAdapter>>()
        adapters.add(DemandRootPlayerAdapter::class.java)
        adapters.add(BaseBasicPlayerAdapter::class.java)
        adapters.add(HeadsetControlPlayAdapter::class.java)
        adapters.add(FullScreenTipsAdapter::class.java)
        adapters.add(DemandDanmakuPlayerAdapter::class.java)
        adapters.add(DanmakuOptionsPlayerAdapterV2::class.java)
        adapters.add(PageSelectorPlayerAdapter::class.java)
        adapters.add(RetryTipsPlayerAdapter::class.java)
        adapters.add(LockablePlayerAdapter::class.java)
        adapters.add(DemandGesturePlayerAdapter::class.java)
        adapters.add(BDQualitySwitchPlayerAdapter::class.java)
        adapters.add(FreeDataNetworkStatePlayerAdapter::class.java)
        adapters.add(NaviHiderPlayerAdapter::class.java)
        adapters.add(PlayerThumbnailAdapter::class.java)
        adapters.add(PlayerToastAdapter::class.java)
        adapters.add(DemandDanmakuBlockAdapter::class.java)
        adapters.add(DemandDanmakuSocketAdapter::class.java)
        adapters.add(BreakPointPlayerAdapter::class.java)
        adapters.add(AnalysisAdapter::class.java)
        adapters.add(ReportAdapter::class.java)
        adapters.add(ReportV2Adapter::class.java)
        adapters.add(DemandScreenshotShareAdapter::class.java)
        adapters.add(PayCoinsAdapter::class.java)
        adapters.add(LoginMonitorPlayerAdapter::class.java)
        adapters.add(VideoViewportAdapter::class.java)
        // From here on come the multitype-specific adapters from the multitypeplayer package.
        adapters.add(MTMediaControllerAdapter::class.java)
        adapters.add(MTPlayerBasicPlayerAdapter::class.java)
        adapters.add(MTNotsupportVideoAdapter::class.java)
        adapters.add(MTSwitchScreenPlayerAdapter::class.java)
        adapters.add(MTPlayerOptionsPlayerAdapter::class.java)
        adapters.add(MTServiceBindAdapter::class.java)
        adapters.add(MTDanmakuPlayerAdapter::class.java)
        adapters.add(MTUpdateCoinStateAdapter::class.java)
        adapters.add(DemandSleepModeAdapter::class.java)
        adapters.add(PlayerActionPlayerAdapter::class.java)
        return adapters
    }

    /**
     * Returns null while viewProviderHolder is null. Otherwise it wraps the controller_view found
     * there in a ControllerWidgetSwitcher, with an int array whose first two entries are 0 and
     * whose third is the vertical fullscreen music controller layout. The cast throws if that view
     * is missing or is not a ViewGroup.
     */
    override fun createController(): ControllerProvider? {
        return if (this.viewProviderHolder == null) null else ControllerWidgetSwitcher(this.viewProviderHolder.findViewById2(AppResources.Ids.controller_view) as ViewGroup, intArrayOf(0, 0, AudioResources.Layouts.music_controller_demand_vertical_fullscreen_ext))
    }

    /**
     * Reports online mode unconditionally.
     */
    override fun isOfflineMode(): Boolean {
        return false
    }

    /**
     * Returns a new MultitypeConfigurator on each call; it tags playlists with the key 11 that
     * getMediaList relies on.
     */
    override fun getPlayerParamsSource(): VideoGenerator {
        return MultitypeConfigurator()
    }

    /**
     * Holds exactly one entry: key 11 bound to a new MultitypeControllerAdapter, matching the
     * pageIndex that MultitypeConfigurator writes into every playlist.
     */
    override fun getMediaList(): List<HandlerEntry> {
        val entries = ArrayList<HandlerEntry>(1)
        entries.add(HandlerEntry(11, MultitypeControllerAdapter()))
        return entries
    }
}
