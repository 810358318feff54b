/*
 * Builds the inline list player. It names the adapter classes to create, the layout that hosts
 * them, and a controller switcher bound to the controller_view container. Besides the three
 * reporting adapters, the list holds the adapters defined next to this factory. Those adapters
 * talk through the shared event hub and extra events to drive the end page, mute, tip, preview and
 * cover behaviour.
 */
package com.bilibili.norraria.listplayer.video.player;

import android.app.Activity;
import android.view.ViewGroup;

import app.player.ControllerProvider;
import app.player.R;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.ViewProvider;
import tv.danmaku.biliplayer.demand.DemandPlayerFactory;
import tv.danmaku.biliplayer.demand.DemandPlayerView;
import tv.danmaku.biliplayer.features.report.AnalysisAdapter;
import tv.danmaku.biliplayer.features.report.ReportAdapter;
import tv.danmaku.biliplayer.features.report.ReportV2Adapter;

public class PegasusPlayerFactory extends DemandPlayerFactory {

    public PegasusPlayerFactory(Activity activity) {
        super(activity);
    }

    @Override
    public List<Class<? extends PlayerAdapter>> getAdapterClasses() {
        // A new list is built on each call, so one caller's changes do not reach later calls.
        List<Class<? extends PlayerAdapter>> classes = new ArrayList<>();

        classes.add(AnalysisAdapter.class);
        classes.add(ReportAdapter.class);
        classes.add(ReportV2Adapter.class);

        // This adapter and PegasusVideoEndPageControllerPlayerAdapter both listen for
        // end_mask_prepare: this one chooses which end controller to show, and the other parses
        // the same JSON for PegasusEndController.
        classes.add(PegasusEndPageRootPlayerAdapter.class);
        classes.add(InlineHeadsetControlPlayAdapter.class);
        classes.add(VideoControllerPlayerAdapter.class);
        classes.add(VideoFreeDataPlayerAdapter.class);
        classes.add(VideoTipsPlayerAdapter.class);
        classes.add(VideoCoverDelayAdapter.class);
        classes.add(PegasusVideoEndPageControllerPlayerAdapter.class);
        classes.add(PreviewVideoEndPageAdapter.class);
        return classes;
    }

    @Override
    public ViewProvider createAdapterManager() {
        return new DemandPlayerView(getActivity(), R.layout.bili_app_layout_list_video_view, R.id.controller_group);
    }

    @Override
    public ControllerProvider createController() {
        return new ControllerSwitcher((ViewGroup) getViewProviderHolder().findViewById2(R.id.controller_view));
    }

    @Override
    public boolean isOfflineMode() {
        // Marks this player as an inline list player (the delegate's isOfflineMode).
        return true;
    }


}
