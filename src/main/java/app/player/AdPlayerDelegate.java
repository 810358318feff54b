package app.player;

import android.app.Activity;

import com.bilibili.ad.player.adapter.AdNetworkStatePlayerAdapter;
import com.bilibili.ad.player.adapter.AdReporterPlayerAdapter;
import com.bilibili.ad.player.adapter.AdRootPlayerAdapter;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.ViewProvider;
import tv.danmaku.biliplayer.demand.DemandPlayerFactory;

/**
 * The player of an ad card that plays inline in a list (CardPlayerProvider): the ad player layer
 * with the feed card's play control; it shows the buffering indicator from the start.
 */
public class AdPlayerDelegate extends DemandPlayerFactory {

    public AdPlayerDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public List<Class<? extends PlayerAdapter>> getAdapterClasses() {
        List<Class<? extends PlayerAdapter>> adapters = new ArrayList<>();
        adapters.add(AdRootPlayerAdapter.class);
        adapters.add(AdNetworkStatePlayerAdapter.class);
        adapters.add(AdReporterPlayerAdapter.class);
        return adapters;
    }

    @Override
    protected ViewProvider createAdapterManager() {
        return new AdPlayerLayer(getActivity(), R.layout.bili_ad_player_view, R.id.controller_view);
    }

    @Override
    public ControllerProvider createController() {
        return new AdControllerProvider(getViewProviderHolder().getRootView(null), new AdFeedControlView());
    }

    @Override
    public boolean isOfflineMode() {
        return false;
    }
}
