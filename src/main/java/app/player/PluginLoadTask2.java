/*
 * Base class for loading one plugin. load reads and validates the config from the environment's
 * data directory, then runs the subclass hooks doLoad, onBeforeLoad and doPrepare in that order,
 * and only then marks the task loaded, so a LoadError from any step leaves isLoaded false. A
 * separate, later call to createBehaviorProxy wraps the subclass's behavior in a proxy that
 * getBehavior hands out. Subclasses fill classLoader, which getClassLoader returns.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.bilibili.lib.plugin.exception.LoadError;
import com.bilibili.lib.plugin.model.behavior.PluginBehavior;
import com.bilibili.lib.plugin.util.PluginInfoReader;

import java.util.concurrent.atomic.AtomicBoolean;

import tv.danmaku.android.log.BLog;

public abstract class PluginLoadTask2<B extends PluginBehavior> {
    @Nullable
    protected PluginConfig config;
    @NonNull
    protected final PluginEnvironment environment;
    protected ClassLoader classLoader;
    protected B behavior;
    /**
     * Set only after every load step has succeeded; atomic so other threads read the latest value.
     */
    private final AtomicBoolean loaded = new AtomicBoolean(false);

    public PluginLoadTask2(@NonNull PluginEnvironment environment) {
        this.environment = environment;
    }

    /**
     * <p>
     * load plugin
     * 顺序调用 doLoad(), onBeforeLoad()
     */
    public void load(Context context) throws LoadError {
        checkConfig();
        doLoad(context);
        onBeforeLoad(context);
        doPrepare(context);
        markLoaded();
    }

    private void checkConfig() throws LoadError {
        try {
            final PluginConfig pluginConfig = PluginInfoReader.readPluginInfo(environment.dataDir);
            // A null or invalid config goes through the same catch, so every failure becomes
            // LoadError 4014, and config keeps its previous value.
            if (pluginConfig == null || !pluginConfig.isValid()) {
                throw new Exception();
            }

            config = pluginConfig;
        } catch (Exception e) {
            BLog.w("plugin.plugin", e);
            throw new LoadError("Can not get target plugin\'s config info.", 4014);
        }
    }

    /**
     * load plugin
     *
     */
    protected abstract void doLoad(Context context) throws LoadError;


    protected void onBeforeLoad(Context context) throws LoadError {

    }
    protected abstract void doPrepare(Context context)  throws LoadError;

    /**
     * load 阶段 从子线程调用
     */
    public final void createBehaviorProxy(@NonNull Context context) throws Exception {

        final B realBehavior = newBehavior(context);

        B behaviorProxy = null;
        // When newBehavior returns null, as the default does, behavior is set to null rather than
        // to a proxy.
        if (realBehavior != null) {
            BLog.v("plugin.plugin", "Create behavior proxy.");
            behaviorProxy = (B) BehaviorProxyFactory.create(PluginBehavior.class, realBehavior);
        }

        this.behavior = behaviorProxy;
    }

    @Nullable
    @WorkerThread
    @SuppressWarnings("unused")
    protected B newBehavior(Context context) throws Exception {
        return null;
    }

    @Nullable
    public final B getBehavior() {
        return behavior;
    }


    /**
     * @return true if this plugin has been loaded
     */
    public final boolean isLoaded() {
        return loaded.get();
    }

    /**
     * mark as loaded
     */
    private void markLoaded() {
        loaded.set(true);
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }
}
