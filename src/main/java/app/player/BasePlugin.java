/*
 * Loads a plugin's code from its dex file and builds its behavior object by reflection. doLoad
 * creates a class loader from the environment's plugin and temp directories plus the optional
 * value from checkConfig, which subclasses such as ResourcePathPlugin override. newBehavior then
 * wraps the environment's extra data in a PluginContextImpl and instantiates the configured entry
 * class.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.plugin.exception.LoadError;
import com.bilibili.lib.plugin.model.behavior.PluginBehavior;
import com.bilibili.lib.plugin.model.context.PluginContext;
import com.bilibili.lib.plugin.model.context.PluginEntry;
import com.bilibili.lib.plugin.util.ApkUtils;

import java.lang.reflect.Constructor;

import tv.danmaku.android.log.BLog;

public class BasePlugin<B extends PluginBehavior> extends PluginLoadTask2<B> {


    public BasePlugin(@NonNull PluginEnvironment environment) {
        super(environment);
    }

    @Override
    protected void onBeforeLoad(Context context) throws LoadError {

    }

    @Override
    protected void doPrepare(Context context) throws LoadError {

    }

    @Override
    public void doLoad(Context context) throws LoadError {
        try {
            // Any failure while creating the loader, including a null directory in the
            // environment, is logged with a listing of the environment's files and rethrown as
            // LoadError 4005.
            classLoader = ApkUtils.createDexClassLoader(context, environment.pluginDir.getAbsolutePath(), environment.tmpDir.getAbsolutePath(), checkConfig(), false);
        } catch (Exception e) {
            BLog.e("plugin.simpleplugin", e.getMessage() + ", " + environment.dumpFiles());
            throw new LoadError(e, 4005);
        }
    }


    @Override
    public B newBehavior(Context context) throws Exception {
        // A new plugin context is built for every behavior, and the host Context is attached
        // before the entry class sees it.
        PluginContext pluginContext = new PluginContextImpl(environment.extra);
        pluginContext.attachContext(context);
        BLog.v("plugin.simpleplugin", "Create behavior by load class " + config.entryClass);
        Class<?> clazz = PluginClassUtil.loadPluginClass(this, config.entryClass);
        // The entry class needs a public constructor that takes a single PluginContext; otherwise
        // getConstructor throws NoSuchMethodException, which propagates to the caller.
        Constructor<?> constructor = clazz.getConstructor(PluginContext.class);
        Object instance = constructor.newInstance(pluginContext);
        // The instance must implement PluginEntry. The behavior it creates is cast to B without a
        // check, so a mismatched type fails only later, where the behavior is used as B.
        return (B) ((PluginEntry) instance).createBehaviour();
    }

    /**
     * Null by default. Whatever this returns is passed straight to createDexClassLoader in doLoad.
     */
    @Nullable
    protected String checkConfig() {
        return null;
    }
}
