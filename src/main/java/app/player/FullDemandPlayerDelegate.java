/*
 * Configures the full-featured on-demand player for an Activity through the same
 * DemandPlayerFactory hooks as BasicDemandPlayerDelegate, with the same layout, controller and
 * offline flag. What differs is the adapter list. Besides the basic set, it adds adapters for
 * danmaku display, options, blocking and socket, and for locking, coin payment, screenshot
 * sharing, charging, the end page, side-bar recommendations, UGC payment, watch-later, favorite,
 * attention, follow guide, share icon, content operation, web view and UGC season page selection.
 * One more ad adapter class is looked up at runtime through the global Router and joins the list
 * only when it is registered. UgcOfflinePlayLauncher installs this delegate as its player
 * fragment's adapter callback.
 */
package app.player;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import com.bilibili.lib.router.Router;
import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.video.player.endpage.attention.DemandAttetionAdapter;
import tv.danmaku.bili.ui.video.player.endpage.favorite.DemandFavoriteVideoAdapter;
import tv.danmaku.bili.ui.video.player.recharge.ChargeAdapter;
import tv.danmaku.bili.ui.video.watchlater.WatchLaterPlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.ViewProvider;
import tv.danmaku.biliplayer.context.controller.ControllerWidgetSwitcher;
import tv.danmaku.biliplayer.demand.BaseBasicPlayerAdapter;
import tv.danmaku.biliplayer.demand.DemandPlayerFactory;
import tv.danmaku.biliplayer.demand.DemandPlayerView;
import tv.danmaku.biliplayer.demand.DemandRootPlayerAdapter;
import tv.danmaku.biliplayer.demand.PageSelectorPlayerAdapter;
import tv.danmaku.biliplayer.demand.RetryTipsPlayerAdapter;
import tv.danmaku.biliplayer.features.audio.AudioPlayerAdapter;
import tv.danmaku.biliplayer.features.breakpoint.BreakPointPlayerAdapter;
import tv.danmaku.biliplayer.features.coin.PayCoinsAdapter;
import tv.danmaku.biliplayer.features.danmaku.DanmakuOptionsPlayerAdapterV2;
import tv.danmaku.biliplayer.features.danmaku.DemandDanmakuPlayerAdapter;
import tv.danmaku.biliplayer.features.danmaku.filter.DemandDanmakuBlockAdapter;
import tv.danmaku.biliplayer.features.danmaku.socket.DemandDanmakuSocketAdapter;
import tv.danmaku.biliplayer.features.endpage.EndPageAdapter;
import tv.danmaku.biliplayer.features.error.FullScreenTipsAdapter;
import tv.danmaku.biliplayer.features.freedata.FreeDataNetworkStatePlayerAdapter;
import tv.danmaku.biliplayer.features.gesture.DemandGesturePlayerAdapter;
import tv.danmaku.biliplayer.features.guide.PlayerFollowGuideAdapter;
import tv.danmaku.biliplayer.features.headset.HeadsetControlPlayAdapter;
import tv.danmaku.biliplayer.features.interact.InteractPlayerAdapter;
import tv.danmaku.biliplayer.features.lock.LockablePlayerAdapter;
import tv.danmaku.biliplayer.features.login.LoginMonitorPlayerAdapter;
import tv.danmaku.biliplayer.features.music.DemandServiceBindAdapter;
import tv.danmaku.biliplayer.features.navigationbar.NaviHiderPlayerAdapter;
import tv.danmaku.biliplayer.features.operation.ContentOperationAdapter;
import tv.danmaku.biliplayer.features.options.KVOPlayerAdapter;
import tv.danmaku.biliplayer.features.options.PlayerActionPlayerAdapter;
import tv.danmaku.biliplayer.features.options.PlayerOptionsPlayerAdapter;
import tv.danmaku.biliplayer.features.pay.PlayerUgcPayAdapter;
import tv.danmaku.biliplayer.features.quality.BDQualitySwitchPlayerAdapter;
import tv.danmaku.biliplayer.features.report.AnalysisAdapter;
import tv.danmaku.biliplayer.features.report.ReportAdapter;
import tv.danmaku.biliplayer.features.report.ReportV2Adapter;
import tv.danmaku.biliplayer.features.screenshot.DemandScreenshotShareAdapter;
import tv.danmaku.biliplayer.features.seek.PlayerThumbnailAdapter;
import tv.danmaku.biliplayer.features.share.ShareIconAdapter;
import tv.danmaku.biliplayer.features.sidebar.SideBarRecommendAdapter;
import tv.danmaku.biliplayer.features.sleepmode.DemandSleepModeAdapter;
import tv.danmaku.biliplayer.features.toast2.PlayerToastAdapter;
import tv.danmaku.biliplayer.features.ugcseason.UgcSeasonPageSelectorPlayerAdapter;
import tv.danmaku.biliplayer.features.verticalplayer.DemandSwitchScreenPlayerAdapter;
import tv.danmaku.biliplayer.features.viewport.VideoViewportAdapter;
import tv.danmaku.biliplayer.features.web.WebViewAdapter;

public class FullDemandPlayerDelegate extends DemandPlayerFactory {

    public FullDemandPlayerDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public List<Class<? extends PlayerAdapter>> getAdapterClasses() {
        // Returns a new list on each call, so the router lookup for the ad adapter is repeated
        // every time; the list holds 45 fixed classes, or 46 when the ad adapter is found.
        List<Class<? extends PlayerAdapter>> adapters = new ArrayList<>();
        adapters.add(DemandRootPlayerAdapter.class);
        adapters.add(BaseBasicPlayerAdapter.class);
        adapters.add(HeadsetControlPlayAdapter.class);
        adapters.add(FullScreenTipsAdapter.class);
        adapters.add(DemandSwitchScreenPlayerAdapter.class);
        adapters.add(BreakPointPlayerAdapter.class);
        // The danmaku display adapter sits right after BreakPointPlayerAdapter, and its V2 options
        // adapter right after PlayerOptionsPlayerAdapter, both ahead of the page selector.
        adapters.add(DemandDanmakuPlayerAdapter.class);
        adapters.add(PlayerOptionsPlayerAdapter.class);
        adapters.add(DanmakuOptionsPlayerAdapterV2.class);
        adapters.add(PageSelectorPlayerAdapter.class);
        adapters.add(RetryTipsPlayerAdapter.class);
        adapters.add(LockablePlayerAdapter.class);
        adapters.add(DemandGesturePlayerAdapter.class);
        adapters.add(DemandServiceBindAdapter.class);
        adapters.add(BDQualitySwitchPlayerAdapter.class);
        adapters.add(FreeDataNetworkStatePlayerAdapter.class);
        adapters.add(NaviHiderPlayerAdapter.class);
        adapters.add(PlayerThumbnailAdapter.class);
        adapters.add(PayCoinsAdapter.class);
        adapters.add(PlayerToastAdapter.class);
        adapters.add(DemandScreenshotShareAdapter.class);
        adapters.add(DemandSleepModeAdapter.class);

        // Danmaku blocking and socket adapters follow the sleep-mode adapter and come before the
        // reporting adapters shared with the basic list.
        adapters.add(DemandDanmakuBlockAdapter.class);
        adapters.add(DemandDanmakuSocketAdapter.class);
        adapters.add(AnalysisAdapter.class);
        adapters.add(ReportAdapter.class);
        adapters.add(ReportV2Adapter.class);
        adapters.add(KVOPlayerAdapter.class);
        adapters.add(LoginMonitorPlayerAdapter.class);

        // From here the list mixes app-side adapters from the tv.danmaku.bili.ui.video packages
        // (charge, watch-later, favorite, attention) with player-feature adapters.
        adapters.add(ChargeAdapter.class);


        adapters.add(EndPageAdapter.class);
        adapters.add(InteractPlayerAdapter.class);
        adapters.add(SideBarRecommendAdapter.class);
        adapters.add(PlayerUgcPayAdapter.class);

        adapters.add(WatchLaterPlayerAdapter.class);
        adapters.add(DemandFavoriteVideoAdapter.class);
        adapters.add(DemandAttetionAdapter.class);
        adapters.add(PlayerFollowGuideAdapter.class);

        // the ad adapter is optional and only present when registered with the router
        Class adClazz = (Class) Router.getGlobal().get("action://ad/player_adapter");
        // The router value is untyped and is cast to a raw Class so it can join the list. A null
        // result leaves the list at its fixed classes; otherwise the ad class lands between
        // PlayerFollowGuideAdapter and VideoViewportAdapter.
        if (adClazz != null) {
            adapters.add(adClazz);
        }
        adapters.add(VideoViewportAdapter.class);
        adapters.add(ShareIconAdapter.class);
        adapters.add(AudioPlayerAdapter.class);

        adapters.add(ContentOperationAdapter.class);
        adapters.add(WebViewAdapter.class);
        adapters.add(UgcSeasonPageSelectorPlayerAdapter.class);
        // PlayerActionPlayerAdapter stays last, as in the basic list.
        adapters.add(PlayerActionPlayerAdapter.class);

        return adapters;
    }

    @Override
    protected ViewProvider createAdapterManager() {
        // Same layout and controller group id as the basic delegate, so both build the same view
        // structure.
        return new DemandPlayerView(getActivity(), AppResources.AppLayout.bili_app_player_view_new, AppResources.AppId.controller_group);
    }

    @Override
    public ControllerProvider createController() {
        // Same as the basic delegate: the controller view must be a ViewGroup, and only the third
        // of the three layout slots is non-zero.
        return new ControllerWidgetSwitcher((ViewGroup) getViewProviderHolder().findViewById2(PlayerResources.Id.controller_view),
                new int[]{
                        0,
                        0,
                        AppResources.AppLayout.bili_player_controller_demand_vertical_fullscreen_ext});
    }

    @Override
    public boolean isOfflineMode() {
        // Not offline mode, matching the basic delegate.
        return false;
    }
}
