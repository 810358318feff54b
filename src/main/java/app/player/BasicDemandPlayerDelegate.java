/*
 * Builds the basic on-demand player setup for an Activity by overriding DemandPlayerFactory hooks:
 * the adapter classes to use, the view provider that inflates the player layout, the controller
 * switcher and the offline flag. Its adapter list is a subset of the one in
 * FullDemandPlayerDelegate. It leaves out the danmaku, locking, coin, payment, end-page, sharing
 * and recommendation adapters, and it has no router lookup, so the list is fixed. createController
 * looks up a view inside the holder's hierarchy, so the layout chosen in createAdapterManager must
 * contain that controller view.
 */
package app.player;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.AppResources;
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
import tv.danmaku.biliplayer.features.error.FullScreenTipsAdapter;
import tv.danmaku.biliplayer.features.freedata.FreeDataNetworkStatePlayerAdapter;
import tv.danmaku.biliplayer.features.gesture.DemandGesturePlayerAdapter;
import tv.danmaku.biliplayer.features.headset.HeadsetControlPlayAdapter;
import tv.danmaku.biliplayer.features.interact.InteractPlayerAdapter;
import tv.danmaku.biliplayer.features.login.LoginMonitorPlayerAdapter;
import tv.danmaku.biliplayer.features.music.DemandServiceBindAdapter;
import tv.danmaku.biliplayer.features.navigationbar.NaviHiderPlayerAdapter;
import tv.danmaku.biliplayer.features.options.KVOPlayerAdapter;
import tv.danmaku.biliplayer.features.options.PlayerActionPlayerAdapter;
import tv.danmaku.biliplayer.features.options.PlayerOptionsPlayerAdapter;
import tv.danmaku.biliplayer.features.quality.BDQualitySwitchPlayerAdapter;
import tv.danmaku.biliplayer.features.report.AnalysisAdapter;
import tv.danmaku.biliplayer.features.report.ReportAdapter;
import tv.danmaku.biliplayer.features.report.ReportV2Adapter;
import tv.danmaku.biliplayer.features.seek.PlayerThumbnailAdapter;
import tv.danmaku.biliplayer.features.sleepmode.DemandSleepModeAdapter;
import tv.danmaku.biliplayer.features.toast2.PlayerToastAdapter;
import tv.danmaku.biliplayer.features.verticalplayer.DemandSwitchScreenPlayerAdapter;
import tv.danmaku.biliplayer.features.viewport.VideoViewportAdapter;

public class BasicDemandPlayerDelegate extends DemandPlayerFactory {
    /**
     * Only hands the Activity to the superclass; the other hooks reach it again through
     * getActivity().
     */
    public BasicDemandPlayerDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public List<Class<? extends PlayerAdapter>> getAdapterClasses() {
        // Builds a new list on every call, so a caller may change it without affecting later
        // calls; it holds 26 classes in the order added, and none of them is optional.
        List<Class<? extends PlayerAdapter>> adapters = new ArrayList<>();
        adapters.add(DemandRootPlayerAdapter.class);
        adapters.add(BaseBasicPlayerAdapter.class);
        adapters.add(HeadsetControlPlayAdapter.class);
        adapters.add(FullScreenTipsAdapter.class);
        adapters.add(DemandSwitchScreenPlayerAdapter.class);
        adapters.add(BreakPointPlayerAdapter.class);
        adapters.add(PlayerOptionsPlayerAdapter.class);
        adapters.add(PageSelectorPlayerAdapter.class);
        adapters.add(RetryTipsPlayerAdapter.class);
        adapters.add(DemandGesturePlayerAdapter.class);
        adapters.add(DemandServiceBindAdapter.class);
        adapters.add(BDQualitySwitchPlayerAdapter.class);
        adapters.add(FreeDataNetworkStatePlayerAdapter.class);
        adapters.add(NaviHiderPlayerAdapter.class);
        adapters.add(PlayerThumbnailAdapter.class);
        adapters.add(PlayerToastAdapter.class);
        adapters.add(DemandSleepModeAdapter.class);
        adapters.add(AnalysisAdapter.class);
        adapters.add(ReportAdapter.class);
        adapters.add(ReportV2Adapter.class);
        adapters.add(KVOPlayerAdapter.class);
        adapters.add(LoginMonitorPlayerAdapter.class);
        adapters.add(InteractPlayerAdapter.class);
        adapters.add(VideoViewportAdapter.class);
        adapters.add(AudioPlayerAdapter.class);
        adapters.add(PlayerActionPlayerAdapter.class);


        return adapters;
    }

    @Override
    protected ViewProvider createAdapterManager() {
        // Inflates bili_app_player_view_new for the current Activity with controller_group as the
        // controller container id; FullDemandPlayerDelegate uses the same layout and id.
        return new DemandPlayerView(getActivity(),
                AppResources.AppLayout.bili_app_player_view_new, AppResources.AppId.controller_group);
    }

    @Override
    public ControllerProvider createController() {
        // The controller view found in the holder must be a ViewGroup, or the cast throws
        // ClassCastException. Of the three layout slots passed in, only the third carries a layout
        // (the vertical fullscreen extension); the first two are zero.
        return new ControllerWidgetSwitcher((ViewGroup) getViewProviderHolder().findViewById2(PlayerResources.Id.controller_view),
                new int[]{
                        0,
                        0,
                        AppResources.AppLayout.bili_player_controller_demand_vertical_fullscreen_ext});
    }

    @Override
    public boolean isOfflineMode() {
        // Reports that the player is not in offline mode, the same answer as the full delegate.
        return false;
    }
}
