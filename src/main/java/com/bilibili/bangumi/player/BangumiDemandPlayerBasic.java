/*
 * Configures the reduced on-demand player for bangumi. It supplies the player view layout, reports
 * online mode, lists the player adapter classes to plug in and builds the controller switcher. Its
 * adapter list is a subset of BangumiDemandPlayerFull's list. It uses BangumiBasicPlayerAdapter
 * and omits the danmaku display, danmaku options, danmaku blocking, share, pay, quality, end page,
 * preview, side bar, coin, audio and interaction adapters. It also asks the Router for no extra ad
 * adapter. createController later finds controller_view through the view provider holder.
 */
package com.bilibili.bangumi.player;

import android.app.Activity;
import android.view.ViewGroup;

import app.BangumiResources;
import app.player.ControllerProvider;
import app.PlayerResources;

import com.bilibili.bangumi.player.basic.BangumiBasicPlayerAdapter;
import com.bilibili.bangumi.player.breakpoint.PgcBreakPointAdapter;
import com.bilibili.bangumi.player.monitor.MonitorAdapter;
import com.bilibili.bangumi.player.privilege.DRMPrivilegeAdapter;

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
import tv.danmaku.biliplayer.features.danmaku.socket.DemandDanmakuSocketAdapter;
import tv.danmaku.biliplayer.features.error.FullScreenTipsAdapter;
import tv.danmaku.biliplayer.features.freedata.FreeDataNetworkStatePlayerAdapter;
import tv.danmaku.biliplayer.features.gesture.DemandGesturePlayerAdapter;
import tv.danmaku.biliplayer.features.headset.HeadsetControlPlayAdapter;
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

public class BangumiDemandPlayerBasic extends DemandPlayerFactory {

    public BangumiDemandPlayerBasic(Activity activity) {
        super(activity);
    }

    @Override
    protected ViewProvider createAdapterManager() {
        // Uses the same layout and controller group id as BangumiDemandPlayerFull, so both
        // factories build the same player view structure.
        return new DemandPlayerView(getActivity(), BangumiResources.layout.bili_app_player_view_new, BangumiResources.id.controller_group);
    }

    @Override
    public boolean isOfflineMode() {
        // Always false, so this factory is treated as online playback rather than offline.
        return false;
    }

    @Override
    public List<Class<? extends PlayerAdapter>> getAdapterClasses() {
        // A new list is built on every call, so a caller can change the returned list without
        // affecting later calls. The 28 classes are distinct and are added in a fixed order, and
        // reordering these lines changes the order the factory receives them in.
        List<Class<? extends PlayerAdapter>> classes = new ArrayList<>();
        classes.add(TvTokyoAdAdapter.class);
        classes.add(BangumiBasicPlayerAdapter.class);
        classes.add(HeadsetControlPlayAdapter.class);
        classes.add(DemandSwitchScreenPlayerAdapter.class);
        classes.add(FullScreenTipsAdapter.class);
        classes.add(PlayerOptionsPlayerAdapter.class);
        classes.add(PageSelectorPlayerAdapter.class);
        classes.add(RetryTipsPlayerAdapter.class);
        classes.add(LockablePlayerAdapter.class);
        classes.add(DemandGesturePlayerAdapter.class);
        classes.add(DemandServiceBindAdapter.class);
        classes.add(FreeDataNetworkStatePlayerAdapter.class);
        classes.add(NaviHiderPlayerAdapter.class);
        classes.add(PlayerThumbnailAdapter.class);
        classes.add(PlayerToastAdapter.class);
        classes.add(DemandSleepModeAdapter.class);
        classes.add(DemandDanmakuSocketAdapter.class);
        classes.add(AnalysisAdapter.class);
        classes.add(ReportAdapter.class);
        classes.add(ReportV2Adapter.class);
        classes.add(KVOPlayerAdapter.class);
        classes.add(LoginMonitorPlayerAdapter.class);
        classes.add(PlayerActionPlayerAdapter.class);
        classes.add(PgcBreakPointAdapter.class);
        classes.add(WatermarkPlayerAdapter.class);
        classes.add(DRMPrivilegeAdapter.class);
        classes.add(MonitorAdapter.class);
        classes.add(VideoViewportAdapter.class);
        return classes;
    }

    @Override
    public ControllerProvider createController() {
        // Finds controller_view in the holder and casts it to ViewGroup, so that view must be a
        // ViewGroup or a ClassCastException follows. The layout array has three slots: the first
        // two are 0, and only the third names a layout, the vertical fullscreen extension.
        return new ControllerWidgetSwitcher((ViewGroup) getViewProviderHolder().findViewById2(PlayerResources.id.controller_view), new int[]{0, 0, BangumiResources.layout.bangumi_player_controller_demand_vertical_fullscreen_ext});
    }
}
