/*
 * Configures the demand player factory for casting to a remote device. It lists the player
 * adapters to build and the layout for the remote page. It also supplies the providers and
 * resolvers the player asks for. The controller provider is a ControllerSwitcher built on the root
 * view, so the remote vertical and landscape controllers are attached into that view. Session and
 * info hooks return null, offline mode is off and size changes are ignored.
 */
package tv.danmaku.biliplayer.features.remote;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.AppResources14;
import app.player.ControllerFactory;
import app.player.ControllerProvider;
import app.player.DanmakuFactoryProvider;
import app.player.InterceptorFactory;
import app.player.MediaResolverFactory2;
import app.player.PlayerConfig3;
import app.player.PlayerFactory2;
import app.player.PlayerShareProvider;
import app.player.ResolverFactory3;
import app.player.ResourceResolverFactory;
import app.player.SharedPrefsStore;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.ViewProvider;
import tv.danmaku.biliplayer.basic.context.ConfigReader;
import tv.danmaku.biliplayer.demand.DemandPlayerFactory;
import tv.danmaku.biliplayer.demand.DemandRootPlayerAdapter;
import tv.danmaku.biliplayer.features.navigationbar.NaviHiderPlayerAdapter;
import tv.danmaku.biliplayer.features.pgc.bangumi.PgcResolveInterceptorProvider;
import tv.danmaku.biliplayer.features.remote.adapter.EmptyPlayerViewLayer;
import tv.danmaku.biliplayer.features.remote.adapter.RemoteBasicPlayerAdapter;
import tv.danmaku.biliplayer.features.remote.adapter.RemoteControllerPlayerAdapter;
import tv.danmaku.biliplayer.features.remote.adapter.RemotePageSelectorPlayerAdapter;
import tv.danmaku.biliplayer.features.remote.adapter.RemoteSwitchScreenPlayerAdapter;
import tv.danmaku.biliplayer.features.report.ReportAdapter;

public class RemotePlayerFactory extends DemandPlayerFactory {

    public RemotePlayerFactory(Activity activity) {
        super(activity);
    }

    /**
     * Builds a fresh list on each call, so a caller can change it without affecting later calls.
     * The basic, controller, switch-screen and page-selector adapters are the remote-specific
     * entries; the rest come from the demand and shared features.
     */
    @Override
    public List<Class<? extends PlayerAdapter>> getAdapterClasses() {
        List<Class<? extends PlayerAdapter>> list
                = new ArrayList<>();
        list.add(DemandRootPlayerAdapter.class);
        list.add(RemoteBasicPlayerAdapter.class);
        list.add(RemoteControllerPlayerAdapter.class);
        list.add(RemoteSwitchScreenPlayerAdapter.class);
        list.add(NaviHiderPlayerAdapter.class);
        list.add(RemotePageSelectorPlayerAdapter.class);
        list.add(ReportAdapter.class);
        return list;
    }

    @Override
    public ViewProvider createAdapterManager() {
        // The view layer is built from the remote fragment layout for the current activity, with 0
        // as the third argument.
        return new EmptyPlayerViewLayer(getActivity(), AppResources14.Layouts.bili_app_fragment_layout_remote, 0);
    }

    @NonNull
    @Override
    public PlayerFactory2 getPlayerEventHandler() {
        return new ControllerFactory();
    }

    @Nullable
    @Override
    public DanmakuFactoryProvider getPlayerSession() {
        // Returning null here and from getPlayerInfo leaves these optional hooks unset for remote
        // play, as their @Nullable contracts allow.
        return null;
    }

    @Nullable
    @Override
    public InterceptorFactory getPlayerInfo() {
        return null;
    }

    @NonNull
    @Override
    public MediaResolverFactory2 getPlayerSetting() {
        // Each call returns a new resolver factory, and the same holds for the config and UI
        // providers below.
        return new ResolverFactory3();
    }

    @Nullable
    @Override
    public PlayerConfig3 getPlayerConfig() {
        return new PlayerShareProvider();
    }

    @Nullable
    @Override
    public ResourceResolverFactory getPlayerUi() {
        return new PgcResolveInterceptorProvider();
    }

    @Override
    public ControllerProvider createController() {
        // The switcher keeps this root view and attaches and detaches its controllers in it. The
        // root view is fetched once, when the controller provider is created.
        return new ControllerSwitcher(getViewProviderHolder().getRootView(null));
    }

    @Override
    public boolean isOfflineMode() {
        // Always false: this factory never runs the player in offline mode.
        return false;
    }

    @Override
    public ConfigReader getPrefAccessor() {
        // Preferences come from the shared singleton store, so every player built here reads the
        // same settings.
        return SharedPrefsStore.getInstance();
    }

    @Override
    public void setSize(int width, int height) {

    }
}
