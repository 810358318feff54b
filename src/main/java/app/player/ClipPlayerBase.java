package app.player;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import tv.danmaku.biliplayer.basic.adapter.ViewProvider;
import tv.danmaku.biliplayer.demand.DemandPlayerFactory;
import tv.danmaku.biliplayer.features.pgc.bangumi.PgcResolveInterceptorProvider;

/**
 * Configures a DemandPlayerFactory for clips. Each factory hook returns a fresh object: a view
 * layer with a transparent background, plus the setting, config, event handler, session, info and
 * UI providers. createController builds a ControllerLayerManager on the controller_view found in
 * the view holder. Concrete subclasses supply the adapter list.
 */
public abstract class ClipPlayerBase extends DemandPlayerFactory {

    public ClipPlayerBase(Activity activity) {
        super(activity);
    }

    @Override
    public ViewProvider createAdapterManager() {
        return new PlayerViewLayer(getActivity(), ClipRes.LayoutIds.bili_app_layout_list_clip_view_bg_transparent, 0);
    }

    @NonNull
    @Override
    public MediaResolverFactory2 getPlayerSetting() {
        return new ClipInfoProvider();
    }

    @Override
    public PlayerConfig3 getPlayerConfig() {
        return new PlayerShareProvider();
    }

    @NonNull
    @Override
    public PlayerFactory2 getPlayerEventHandler() {
        return new ResolverChainFactory();
    }

    @Override
    public DanmakuFactoryProvider getPlayerSession() {
        return new ClipPlayerAdapterFactory();
    }

    @Override
    public InterceptorFactory getPlayerInfo() {
        return new ConditionalPlayerFeatureFactory();
    }

    @Override
    public ResourceResolverFactory getPlayerUi() {
        return new PgcResolveInterceptorProvider();
    }

    /**
     * Left empty, so size requests made through this factory change nothing here.
     */
    @Override
    public void setSize(int width, int height) {

    }

    @Override
    public ControllerProvider createController() {
        // Builds a new ControllerLayerManager on each call and passes this factory as its second
        // argument.
        return new ControllerLayerManager((ViewGroup) getViewProviderHolder().findViewById2(PlayerRes.Ids.controller_view), this);
    }
}
