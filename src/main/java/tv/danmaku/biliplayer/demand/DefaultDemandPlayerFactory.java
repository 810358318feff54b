/*
 * Supplies the player delegate for on-demand playback: a fixed, ordered list of adapter classes, a
 * DemandPlayerView as the view provider, and a ControllerWidgetSwitcher mounted inside that view.
 * The base DemandPlayerFactory calls createAdapterManager and createController lazily and caches
 * them. getAdapterClasses builds a new list on each call. One global feature check decides whether
 * six coin, screenshot and danmaku adapters are included.
 */
package tv.danmaku.biliplayer.demand;

import android.app.Activity;
import android.view.ViewGroup;

import app.player.AppResources14.Ids;
import app.player.AppResources14.Layouts;
import app.player.ControllerProvider;
import app.player.PlayerParamsHelper3;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.ViewProvider;
import tv.danmaku.biliplayer.context.controller.ControllerWidgetSwitcher;
import tv.danmaku.biliplayer.features.audio.AudioPlayerAdapter;
import tv.danmaku.biliplayer.features.breakpoint.BreakPointPlayerAdapter;
import tv.danmaku.biliplayer.features.coin.PayCoinsAdapter;
import tv.danmaku.biliplayer.features.danmaku.DanmakuOptionsPlayerAdapterV2;
import tv.danmaku.biliplayer.features.danmaku.DemandDanmakuPlayerAdapter;
import tv.danmaku.biliplayer.features.danmaku.filter.DemandDanmakuBlockAdapter;
import tv.danmaku.biliplayer.features.danmaku.socket.DemandDanmakuSocketAdapter;
import tv.danmaku.biliplayer.features.error.FullScreenTipsAdapter;
import tv.danmaku.biliplayer.features.gesture.DemandGesturePlayerAdapter;
import tv.danmaku.biliplayer.features.headset.HeadsetControlPlayAdapter;
import tv.danmaku.biliplayer.features.lock.LockablePlayerAdapter;
import tv.danmaku.biliplayer.features.music.DemandServiceBindAdapter;
import tv.danmaku.biliplayer.features.navigationbar.NaviHiderPlayerAdapter;
import tv.danmaku.biliplayer.features.options.KVOPlayerAdapter;
import tv.danmaku.biliplayer.features.options.PlayerActionPlayerAdapter;
import tv.danmaku.biliplayer.features.options.PlayerOptionsPlayerAdapter;
import tv.danmaku.biliplayer.features.quality.QualitySwitchablePlayerAdapter;
import tv.danmaku.biliplayer.features.report.AnalysisAdapter;
import tv.danmaku.biliplayer.features.report.ReportAdapter;
import tv.danmaku.biliplayer.features.report.ReportV2Adapter;
import tv.danmaku.biliplayer.features.screenshot.DemandScreenshotShareAdapter;
import tv.danmaku.biliplayer.features.sleepmode.DemandSleepModeAdapter;
import tv.danmaku.biliplayer.features.toast2.PlayerToastAdapter;
import tv.danmaku.biliplayer.features.verticalplayer.DemandSwitchScreenPlayerAdapter;

public class DefaultDemandPlayerFactory extends DemandPlayerFactory {
    public DefaultDemandPlayerFactory(Activity activity) {
        super(activity);
    }

    @Override
    public List<Class<? extends PlayerAdapter>> getAdapterClasses() {
        // A new list is built on every call, so callers may change it freely. The classes are
        // added in a fixed sequence and returned in that sequence.
        List<Class<? extends PlayerAdapter>> list;
        list = new ArrayList<>();
        list.add(DemandRootPlayerAdapter.class);
        list.add(BaseBasicPlayerAdapter.class);
        list.add(HeadsetControlPlayAdapter.class);
        list.add(FullScreenTipsAdapter.class);
        list.add(DemandSwitchScreenPlayerAdapter.class);
        list.add(PlayerOptionsPlayerAdapter.class);
        list.add(PageSelectorPlayerAdapter.class);
        list.add(RetryTipsPlayerAdapter.class);
        list.add(LockablePlayerAdapter.class);
        list.add(BreakPointPlayerAdapter.class);
        list.add(DemandGesturePlayerAdapter.class);
        list.add(DemandServiceBindAdapter.class);
        list.add(NaviHiderPlayerAdapter.class);
        list.add(PlayerToastAdapter.class);

        // The six adapters below are added only when isPlayerFeatureEnabled returns false.
        // Otherwise they are skipped, and the list goes straight from PlayerToastAdapter to
        // QualitySwitchablePlayerAdapter. With the feature off, the list holds 14 + 6 + 8 = 28
        // classes; with it on, 22.
        if (!PlayerParamsHelper3.isPlayerFeatureEnabled()) {
            list.add(PayCoinsAdapter.class);
            list.add(DemandScreenshotShareAdapter.class);
            list.add(DemandDanmakuSocketAdapter.class);
            list.add(DemandDanmakuBlockAdapter.class);
            list.add(DemandDanmakuPlayerAdapter.class);
            list.add(DanmakuOptionsPlayerAdapterV2.class);
        }
        list.add(QualitySwitchablePlayerAdapter.class);
        list.add(AnalysisAdapter.class);
        list.add(ReportAdapter.class);
        list.add(ReportV2Adapter.class);
        list.add(DemandSleepModeAdapter.class);
        list.add(KVOPlayerAdapter.class);
        list.add(AudioPlayerAdapter.class);
        list.add(PlayerActionPlayerAdapter.class);
        return list;
    }

    /**
     * Called once by getViewProviderHolder in the base class. It pairs the player layout with
     * controller_group as the controller container id.
     */
    @Override
    protected ViewProvider createAdapterManager() {
        return new DemandPlayerView(getActivity(), Layouts.bili_app_player_view_new,
                Ids.controller_group);
    }

    /**
     * Looks up controller_view through getViewProviderHolder, so the view provider is created
     * first if it does not exist yet. The second constructor argument is passed as null.
     */
    @Override
    public ControllerProvider createController() {
        return new ControllerWidgetSwitcher((ViewGroup)
                getViewProviderHolder().findViewById2(Ids.controller_view), null);
    }

    /**
     * Always reports online mode for this factory.
     */
    @Override
    public boolean isOfflineMode() {
        return false;
    }


}
