/*
 * Configures the inline on-demand player used by the list video fragment: which player adapters it
 * loads, which view hosts it and which controller provider drives its overlay. The controller
 * provider is a MediaControllerSwitcher bound to the controller container found in the player
 * view. The adapter list includes UgcVideoEndControllerPlayerAdapter, which connects the end
 * card's buttons to player events.
 */
package com.bilibili.bplus.player.video.ugc;

import android.app.Activity;
import android.view.ViewGroup;

import app.AppResources;
import app.player.ControllerProvider;

import com.bilibili.norraria.listplayer.video.player.InlineHeadsetControlPlayAdapter;
import com.bilibili.norraria.listplayer.video.player.VideoTipsPlayerAdapter;
import com.bilibili.bplus.player.adapter.BackgroundAutoPauseAdapter;
import com.bilibili.bplus.player.adapter.FollowingListFreeDataNetworkStatePlayerAdapter;
import com.bilibili.bplus.player.video.adapter.CardRootPlayerAdapter;
import com.bilibili.bplus.player.video.adapter.FollowingReportAdapter;
import com.bilibili.bplus.player.video.adapter.VideoControllerPlayerAdapter;
import com.bilibili.bplus.player.video.adapter.VideoInfoControllerAdapter;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.ViewProvider;
import tv.danmaku.biliplayer.demand.DemandPlayerFactory;
import tv.danmaku.biliplayer.demand.DemandPlayerView;
import tv.danmaku.biliplayer.features.report.AnalysisAdapter;
import tv.danmaku.biliplayer.features.report.ReportAdapter;
import tv.danmaku.biliplayer.features.report.ReportV2Adapter;

public class UgcPlayerDelegate extends DemandPlayerFactory {

    public UgcPlayerDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public List<Class<? extends PlayerAdapter>> getAdapterClasses() {
        // A new list is built on every call in a fixed order, so a caller may change it without
        // affecting later calls.
        List<Class<? extends PlayerAdapter>> adapters = new ArrayList<>();
        adapters.add(CardRootPlayerAdapter.class);
        adapters.add(InlineHeadsetControlPlayAdapter.class);
        adapters.add(VideoControllerPlayerAdapter.class);
        adapters.add(VideoInfoControllerAdapter.class);
        adapters.add(UgcVideoEndControllerPlayerAdapter.class);
        adapters.add(FollowingListFreeDataNetworkStatePlayerAdapter.class);
        adapters.add(BackgroundAutoPauseAdapter.class);
        adapters.add(FollowingReportAdapter.class);
        adapters.add(AnalysisAdapter.class);
        adapters.add(ReportAdapter.class);
        adapters.add(ReportV2Adapter.class);
        adapters.add(VideoTipsPlayerAdapter.class);
        return adapters;
    }

    @Override
    public ViewProvider createAdapterManager() {
        // Inflates the player from the list video layout; createController later looks up its
        // controller container by id.
        return new DemandPlayerView(getActivity(), AppResources.LayoutIds.bili_app_layout_list_video_view, 0);
    }

    @Override
    public ControllerProvider createController() {
        // The switcher attaches its default controller to this container in its constructor, so
        // the view provider must already hold the inflated layout when this runs.
        ViewGroup container = (ViewGroup) getViewProviderHolder().findViewById2(AppResources.ViewIds.controller_view);
        return new MediaControllerSwitcher(container);
    }

    @Override
    public boolean isOfflineMode() {
        return true;
    }
}
