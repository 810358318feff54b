/*
 * Configures the full on-demand bangumi player. It uses the same player view layout, online mode
 * and controller switcher as BangumiDemandPlayerBasic, but registers a larger set of adapters.
 * getAdapterClasses builds 42 fixed adapter classes and appends one more when the global Router
 * supplies an ad adapter class. The constructor also keeps a caller-supplied list of HandlerEntry
 * values.
 */
package com.bilibili.bangumi.player;

import android.app.Activity;
import android.view.ViewGroup;

import app.BangumiResources;
import app.player.ControllerProvider;
import app.player.HandlerEntry;
import app.PlayerResources;

import com.bilibili.bangumi.player.basic.BangumiBaseBasicPlayerAdapter;
import com.bilibili.bangumi.player.breakpoint.PgcBreakPointAdapter;
import com.bilibili.bangumi.player.endpage.EndPageBangumiAdapter;
import com.bilibili.bangumi.player.monitor.MonitorAdapter;
import com.bilibili.bangumi.player.pay.PayBangumiAdapter;
import com.bilibili.bangumi.player.pay.PgcPreviewAdapter;
import com.bilibili.bangumi.player.privilege.DRMPrivilegeAdapter;
import com.bilibili.bangumi.player.quality.PgcQualitySwitchPlayerAdapter;
import com.bilibili.bangumi.player.share.BangumiSharePlayerAdapter;
import com.bilibili.bangumi.player.sidebar.BangumiSideBarRecommendAdapter;
import com.bilibili.lib.router.Router;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.ViewProvider;
import tv.danmaku.biliplayer.context.controller.ControllerWidgetSwitcher;
import tv.danmaku.biliplayer.demand.DemandPlayerFactory;
import tv.danmaku.biliplayer.demand.DemandPlayerView;
import tv.danmaku.biliplayer.demand.PageSelectorPlayerAdapter;
import tv.danmaku.biliplayer.demand.RetryTipsPlayerAdapter;
import tv.danmaku.biliplayer.features.ad.TvTokyoAdAdapter;
import tv.danmaku.biliplayer.features.audio.AudioPlayerAdapter;
import tv.danmaku.biliplayer.features.coin.PayCoinsAdapter;
import tv.danmaku.biliplayer.features.danmaku.DanmakuOptionsPlayerAdapterV2;
import tv.danmaku.biliplayer.features.danmaku.DemandDanmakuPlayerAdapter;
import tv.danmaku.biliplayer.features.danmaku.filter.DemandDanmakuBlockAdapter;
import tv.danmaku.biliplayer.features.danmaku.socket.DemandDanmakuSocketAdapter;
import tv.danmaku.biliplayer.features.error.FullScreenTipsAdapter;
import tv.danmaku.biliplayer.features.freedata.FreeDataNetworkStatePlayerAdapter;
import tv.danmaku.biliplayer.features.gesture.DemandGesturePlayerAdapter;
import tv.danmaku.biliplayer.features.headset.HeadsetControlPlayAdapter;
import tv.danmaku.biliplayer.features.interact.InteractPlayerAdapter;
import tv.danmaku.biliplayer.features.lock.LockablePlayerAdapter;
import tv.danmaku.biliplayer.features.login.LoginMonitorPlayerAdapter;
import tv.danmaku.biliplayer.features.music.DemandServiceBindAdapter;
import tv.danmaku.biliplayer.features.navigationbar.NaviHiderPlayerAdapter;
import tv.danmaku.biliplayer.features.options.KVOPlayerAdapter;
import tv.danmaku.biliplayer.features.options.PlayerActionPlayerAdapter;
import tv.danmaku.biliplayer.features.options.PlayerOptionsPlayerAdapter;
import tv.danmaku.biliplayer.features.report.AnalysisAdapter;
import tv.danmaku.biliplayer.features.report.ReportAdapter;
import tv.danmaku.biliplayer.features.report.ReportV2Adapter;
import tv.danmaku.biliplayer.features.seek.PlayerThumbnailAdapter;
import tv.danmaku.biliplayer.features.sleepmode.DemandSleepModeAdapter;
import tv.danmaku.biliplayer.features.toast2.PlayerToastAdapter;
import tv.danmaku.biliplayer.features.verticalplayer.DemandSwitchScreenPlayerAdapter;
import tv.danmaku.biliplayer.features.viewport.VideoViewportAdapter;
import tv.danmaku.biliplayer.features.watermark.WatermarkPlayerAdapter;

public class BangumiDemandPlayerFull extends DemandPlayerFactory {

    private List<HandlerEntry> adapters;

    /**
     * Stores the caller's list reference as given.
     */
    public BangumiDemandPlayerFull(Activity activity, List<HandlerEntry> adapters) {
        super(activity);
        this.adapters = adapters;
    }

    @Override
    protected ViewProvider createAdapterManager() {
        // Same layout and controller group id as the basic factory.
        return new DemandPlayerView(getActivity(), BangumiResources.layout.bili_app_player_view_new, BangumiResources.id.controller_group);
    }

    @Override
    public boolean isOfflineMode() {
        // Always false, so playback is treated as online.
        return false;
    }

    @Override
    public List<Class<? extends PlayerAdapter>> getAdapterClasses() {
        // A new list is built on every call, and classes are appended in a fixed order.
        List<Class<? extends PlayerAdapter>> classes = new ArrayList<>();
        classes.add(TvTokyoAdAdapter.class);

        // BangumiInteractionAdapter and PayCoinAdapter have no import, so they resolve to classes
        // in this package.
        classes.add(BangumiInteractionAdapter.class);
        // Uses BangumiBaseBasicPlayerAdapter where the basic factory uses
        // BangumiBasicPlayerAdapter.
        classes.add(BangumiBaseBasicPlayerAdapter.class);
        classes.add(HeadsetControlPlayAdapter.class);
        classes.add(DemandSwitchScreenPlayerAdapter.class);
        // Danmaku display, listed together with the danmaku options and danmaku block adapters
        // further down; none of the three is registered by the basic factory.
        classes.add(DemandDanmakuPlayerAdapter.class);
        classes.add(FullScreenTipsAdapter.class);
        classes.add(PlayerOptionsPlayerAdapter.class);
        classes.add(DanmakuOptionsPlayerAdapterV2.class);
        classes.add(PageSelectorPlayerAdapter.class);
        classes.add(RetryTipsPlayerAdapter.class);
        classes.add(LockablePlayerAdapter.class);
        classes.add(DemandGesturePlayerAdapter.class);
        classes.add(DemandServiceBindAdapter.class);
        classes.add(FreeDataNetworkStatePlayerAdapter.class);
        classes.add(NaviHiderPlayerAdapter.class);
        classes.add(PlayerThumbnailAdapter.class);
        classes.add(PlayerToastAdapter.class);
        classes.add(BangumiSharePlayerAdapter.class);
        classes.add(DemandSleepModeAdapter.class);
        classes.add(DemandDanmakuBlockAdapter.class);
        classes.add(DemandDanmakuSocketAdapter.class);
        classes.add(AnalysisAdapter.class);
        classes.add(ReportAdapter.class);
        classes.add(ReportV2Adapter.class);
        classes.add(KVOPlayerAdapter.class);
        classes.add(LoginMonitorPlayerAdapter.class);
        classes.add(PlayerActionPlayerAdapter.class);
        classes.add(PgcBreakPointAdapter.class);
        classes.add(PgcQualitySwitchPlayerAdapter.class);
        // The pay, end page and preview adapters are registered only by this factory.
        classes.add(PayBangumiAdapter.class);
        classes.add(EndPageBangumiAdapter.class);
        classes.add(PgcPreviewAdapter.class);
        classes.add(WatermarkPlayerAdapter.class);
        classes.add(DRMPrivilegeAdapter.class);
        classes.add(BangumiSideBarRecommendAdapter.class);
        classes.add(MonitorAdapter.class);
        classes.add(PayCoinsAdapter.class);
        // PayCoinsAdapter from features.coin and PayCoinAdapter from this package are different
        // classes, and both are registered.
        classes.add(PayCoinAdapter.class);
        classes.add(AudioPlayerAdapter.class);
        classes.add(VideoViewportAdapter.class);
        classes.add(InteractPlayerAdapter.class);

        Class<? extends PlayerAdapter> adAdapter = (Class<? extends PlayerAdapter>) Router.getGlobal().get("action://ad/player_adapter");
        // When nothing is registered the lookup gives null and the list stays at 42 entries.
        // Otherwise the ad adapter goes last, after every fixed adapter.
        if(adAdapter != null) {
            classes.add(adAdapter);
        }
        return classes;
    }

    @Override
    public ControllerProvider createController() {
        // Identical to the basic factory: controller_view must be a ViewGroup, and only the third
        // layout slot is non-zero.
        return new ControllerWidgetSwitcher((ViewGroup) getViewProviderHolder().findViewById2(PlayerResources.id.controller_view), new int[]{0, 0, BangumiResources.layout.bangumi_player_controller_demand_vertical_fullscreen_ext});
    }
}
