package app.player;

import android.app.Activity;

import com.bilibili.ad.player.adapter.AdIMaxNetworkStatePlayerAdapter;
import com.bilibili.ad.player.adapter.AdMuteIMaxPlayerAdapter;
import com.bilibili.ad.player.adapter.AdReporterPlayerAdapter;
import com.bilibili.ad.player.adapter.AdRootPlayerAdapter;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.ViewProvider;
import tv.danmaku.biliplayer.demand.DemandPlayerFactory;

/**
 * The player of a full-screen iMax video page (FeedPlayerProvider): the ad player layer with the
 * iMax controls (play, sound, progress) and the iMax network and mute adapters.
 */
public class FeedPlayerDelegate extends DemandPlayerFactory {

    public FeedPlayerDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public List<Class<? extends PlayerAdapter>> getAdapterClasses() {
        List<Class<? extends PlayerAdapter>> adapters = new ArrayList<>();
        adapters.add(AdRootPlayerAdapter.class);
        adapters.add(AdIMaxNetworkStatePlayerAdapter.class);
        adapters.add(AdMuteIMaxPlayerAdapter.class);
        adapters.add(AdReporterPlayerAdapter.class);
        return adapters;
    }

    @Override
    protected ViewProvider createAdapterManager() {
        return new AdPlayerLayer(getActivity(), R.layout.bili_ad_player_view, R.id.controller_view);
    }

    @Override
    public ControllerProvider createController() {
        return new AdControllerProvider(getViewProviderHolder().getRootView(null), new AdImaxControlView());
    }

    @Override
    public boolean isOfflineMode() {
        return false;
    }
}
