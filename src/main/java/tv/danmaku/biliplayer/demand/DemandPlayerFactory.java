/*
 * Base delegate for on-demand players that holds the host activity weakly. It lazily creates and
 * caches the view provider and the controller through two abstract hooks. Every other factory
 * getter returns a new default instance on each call, except the preference accessor, which is a
 * shared singleton. setSize is used as a router hook to open routes keyed by its width argument.
 */
package tv.danmaku.biliplayer.demand;

import android.app.Activity;
import android.support.annotation.NonNull;

import app.player.BaseLayerFactory;
import app.player.ConditionalPlayerFeatureFactory;
import app.player.ControllerProvider;
import app.player.DanmakuFactoryProvider;
import app.player.DanmakuResolverFactory;
import app.player.HandlerEntry;
import app.player.InterceptorFactory;
import app.player.VideoGenerator;
import app.player.MediaResolverFactory2;
import app.player.MediaResourceResolverFactory;
import app.player.PlayerConfig3;
import app.player.PlayerFactory2;
import app.player.PlayerShareProvider;
import app.player.ResolverChainFactory;
import app.player.ResourceResolverFactory;
import app.player.SharedPrefsStore;

import com.bilibili.lib.router.Router;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerDelegateHolder;
import tv.danmaku.biliplayer.basic.adapter.ViewProvider;
import tv.danmaku.biliplayer.basic.context.ConfigReader;
import tv.danmaku.biliplayer.features.pgc.bangumi.PgcResolveInterceptorProvider;

public abstract class DemandPlayerFactory implements PlayerDelegateHolder.Delegate {
    /**
     * Held weakly so the factory does not keep the activity alive; getActivity returns null once
     * the activity has been collected.
     */
    private WeakReference<Activity> activityRef;
    private ViewProvider adapterManager;
    private ControllerProvider controller;

    public DemandPlayerFactory(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    @Override
    public List<Class<? extends PlayerAdapter>> getAdapterClasses() {
        return new ArrayList<>();
    }

    /**
     * Final so that subclasses cannot bypass the cache. The first call runs createAdapterManager
     * and later calls return the same instance. This method is not synchronized.
     */
    @Override
    public final ViewProvider getViewProviderHolder() {
        if (adapterManager == null) {
            adapterManager = createAdapterManager();
        }
        return adapterManager;
    }

    /**
     * Unlike the view provider and the controller, these factory getters are not cached and build
     * a new object on every call.
     */
    @Override
    @NonNull
    public PlayerFactory2 getPlayerEventHandler() {
        return new ResolverChainFactory();
    }

    @Override
    public DanmakuFactoryProvider getPlayerSession() {
        return new DanmakuResolverFactory();
    }

    @Override
    public InterceptorFactory getPlayerInfo() {
        return new ConditionalPlayerFeatureFactory();
    }

    @Override
    @NonNull
    public MediaResolverFactory2 getPlayerSetting() {
        return new MediaResourceResolverFactory();
    }

    @Override
    public PlayerConfig3 getPlayerConfig() {
        return new PlayerShareProvider();
    }

    @Override
    public ResourceResolverFactory getPlayerUi() {
        return new PgcResolveInterceptorProvider();
    }

    @Override
    public final ControllerProvider getMediaControllerSwitcher() {
        if (controller == null) {
            controller = createController();
        }
        return controller;
    }

    @Override
    public ConfigReader getPrefAccessor() {
        return SharedPrefsStore.getInstance();
    }

    /**
     * The width acts as a selector and does nothing if the activity is gone. 100 opens the
     * bind-phone route. 200 opens the login-dialog route, with height as the request code. Any
     * other width is ignored.
     */
    @Override
    public void setSize(int width, int height) {
        Activity activity = activityRef.get();
        if (activity != null) {
            if (100 == width) {
                Router.getGlobal().withContext(activity).open("action://main/bind-phone");
            } else if (200 == width) {
                Router.getGlobal().withContext(activity).withRequestCode(height).withFlags(65536).open("activity://main/login-dialog/");
            }
        }
    }

    @NonNull
    @Override
    public VideoGenerator getPlayerParamsSource() {
        return new BaseLayerFactory();
    }

    /**
     * Returns null, so callers must handle a missing list.
     */
    @Override
    public List<HandlerEntry> getMediaList() {
        return null;
    }

    protected abstract ViewProvider createAdapterManager();

    public abstract ControllerProvider createController();
}
