/*
 * Supplies the player host with its factories, its feature config and a context. Each factory
 * getter builds a fresh instance on every call. The Activity sits behind a weak reference, and
 * getContext falls back to the stored Context once that reference is empty or was never set.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerHost;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerFeatureConfig;

import java.lang.ref.WeakReference;

public class AdapterContextHolder implements PlayerHost.PlayerHostInfo {

    @Nullable
    public Context fallbackContext;

    /**
     * Null when the holder is built with the Context constructor, so getActivity then always
     * returns null.
     */
    WeakReference<Activity> activityRef;

    public AdapterContextHolder(Context fallbackContext) {
        this.fallbackContext = fallbackContext;
    }

    /**
     * The Activity is also kept as the fallback, so getContext still returns it after the weak
     * reference clears.
     */
    public AdapterContextHolder(Activity context) {
        this.activityRef = new WeakReference<>(context);
        this.fallbackContext = context;
    }

    /**
     * Each factory getter below returns a new object per call; a caller that needs one shared
     * instance must keep it.
     */
    @Override
    public PlayerExtensionFactory getVideoSource() {
        return new LiveExtensionFactory();
    }

    @Override
    public PlayerEngineFactory getLayoutConfig() {
        return new PlayerContextResolverFactory();
    }

    @Override
    public SegmentResolverProviderFactory getPlayerSettings() {
        return new LiveResolveFactory();
    }

    @Override
    public @Nullable Activity getActivity() {
        return this.activityRef == null ? null : this.activityRef.get();
    }

    /**
     * 优先返回Activity，否则返回构造时传入的Context
     */
    @Override
    public @Nullable Context getContext() {
        Activity activity = getActivity();
        return activity == null ? fallbackContext : activity;
    }

    @Override
    public MediaResolverFactory getSettings() {
        return new ResolverFactory();
    }

    @Override
    public PlayerFeatureConfig getRuntimeParams() {
        // Unlike the factories, this returns whatever PrefsConfigStore.getInstance() provides
        // rather than building a new object.
        return PrefsConfigStore.getInstance();
    }

    @Override
    public PluginFactory getPlayerCallbacks() {
        return new PlayerBridgeFactory();
    }

    @Override
    public ComponentFactory getPlayerEvents() {
        return new PlayerHookFactory();
    }
}
