/*
 * Assembles the Pgc list player: it names the adapter classes for the player, reports online mode,
 * supplies the list video layout as the view provider, and builds a PgcControllerSwitcher over
 * that layout's controller view. The adapters of this package that react to controller changes and
 * player events are registered in getAdapterClasses.
 */
package com.bilibili.bplus.player.video.pgc;

import android.app.Activity;
import android.view.ViewGroup;

import app.player.AppResources7;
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

public class PgcPlayerDelegate extends DemandPlayerFactory {
    public PgcPlayerDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public List<Class<? extends PlayerAdapter>> getAdapterClasses() {
        // A new list is built on each call, so a caller that changes it does not affect later
        // calls.
        List<Class<? extends PlayerAdapter>> adapterList = new ArrayList<>();
        adapterList.add(AnalysisAdapter.class);
        adapterList.add(ReportAdapter.class);
        adapterList.add(ReportV2Adapter.class);
        // CardRootPlayerAdapter reads the card size extras and requests mode 3 at completion,
        // which the switcher from createController serves with a PgcEndController.
        adapterList.add(CardRootPlayerAdapter.class);
        adapterList.add(InlineHeadsetControlPlayAdapter.class);
        adapterList.add(VideoControllerPlayerAdapter.class);
        adapterList.add(VideoInfoControllerAdapter.class);
        // PgcVideoEndControllerPlayerAdapter is the class that sets the EndCallback on
        // PgcEndController and feeds events 200 and 203.
        adapterList.add(PgcVideoEndControllerPlayerAdapter.class);
        adapterList.add(FollowingListFreeDataNetworkStatePlayerAdapter.class);
        adapterList.add(BackgroundAutoPauseAdapter.class);
        adapterList.add(FollowingReportAdapter.class);
        adapterList.add(VideoTipsPlayerAdapter.class);
        return adapterList;
    }

    @Override
    public boolean isOfflineMode() {
        return false;
    }

    @Override
    public ViewProvider createAdapterManager() {
        return new DemandPlayerView(getActivity(), AppResources7.layout.bili_app_layout_list_video_view, 0);
    }

    @Override
    public ControllerProvider createController() {
        // The switcher's container is the controller_view element of the layout given in
        // createAdapterManager.
        return new PgcControllerSwitcher((ViewGroup) getViewProviderHolder().findViewById2(AppResources7.id.controller_view));
    }

}
